/*
 * Process-wide holder for the photo-publish session: one PublishItem plus the current and previous
 * step of the flow. getInstance creates the holder and a fresh PublishItem on first use. clean
 * drops both, so the next getInstance starts a new session.
 */
package com.calterio.wengweng.base;

import com.calterio.wengweng.model.PublishItem;

/**
 * 类说明,一个单独的，有状态的（单例的）环境上下文，里面的状态是相关类视觉阶段或回调物体
 */
public class PublishSessionContext {

    private PublishItem publishItem;
    public enum PublishSessionState {
        WWPublishSessionState_Initial, // 起始状态
        WWPublishSessionState_Camera, // 相机页面阶段
        WWPublishSessionState_PhotoLibrary, // 手机相册页面阶段
        WWPublishSessionState_CGI, // 滤镜及标签图片阶段
        WWPublishSessionState_Clipper, // 裁剪页面阶段
        WWPublishSessionState_Filter, // 滤镜效果页面
        WWPublishSessionState_Coordinate, // 坐标快速选择页面
        WWPublishSessionState_CoordinateEditor, // 坐标编辑页面
        WWPublishSessionState_Publish,          // 待发布页面
        WWPublishSessionState_DateTime,         // 时间快速选择页面
        WWPublishSessionState_POISelector,      // 位置类型选择页面
        WWPublishSessionState_AtUserList,   // 关注的人选择页面
    };


    //  进入待发布页面的状态
    public PublishSessionContext.PublishSessionState previousState; // 前一个状态
    /**
     * Updated only through setPublishSessionState, which first moves the old value into
     * previousState.
     */
    public PublishSessionContext.PublishSessionState currentState;  // 当前的状态

    private static PublishSessionContext instance;

    private PublishSessionContext() {
        publishItem = new PublishItem();
    }

    public static synchronized PublishSessionContext getInstance() {
        if (instance == null) {
            instance = new PublishSessionContext();
        }
        return instance;
    }

    public PublishItem getPublishItem() {
        return publishItem;
    }

    public void clean() {
        // Code that kept the old instance still holds it, but its getPublishItem now returns null.
        instance = null;
        publishItem = null;
    }

    public void setPublishSessionState(PublishSessionContext.PublishSessionState state) {
        // Only one step of history is kept; for example, Camera then Clipper gives previous Camera
        // and current Clipper.
        previousState = currentState;
        currentState = state;
    }

}
