/*
 * Base for response models that read the common status envelope of a JSON reply. parseBaseResponse
 * always sets status and info, and reads the counter and flag fields only when status is 1. Any
 * other status throws a WengException whose type is that status value, which WengExceptionHandler
 * then maps to a handler.
 */
package com.calterio.wengweng.base;

import com.fo.export.httplistviewwrapper.LVWListModel;
import com.calterio.wengweng.base.exception.WengException;

import org.json.JSONObject;

public abstract class WengBaseResponseModel extends LVWListModel{
    
    public int status = 0;
    public String info = null;
    public int fanscount = 0;
    public int msgcount = 0;
    public int noticecount = 0;
    public int smscount = 0;
    public int newweng = 0;// 是否显示新会游新回复提示
    public int newselection = 0; // 是否显示精选游记提示
    public int newact = 0;// 是否显示新活动提示
    public int newsub = 0; // 是否有订阅更新
    
    public void parseBaseResponse(JSONObject data) throws WengException {
        // A null object is ignored, and every field keeps its previous value.
        if (data != null) {
            status = data.optInt("status");
            info = data.optString("info");
            if (1 == status) {
                fanscount = data.optInt("fanscount");
                msgcount = data.optInt("msgcount");
                noticecount = data.optInt("noticecount");
                smscount = data.optInt("smscount");
                newweng = data.optInt("newweng");
                newselection = data.optInt("newselection");
                newact = data.optInt("newact");
                newsub = data.optInt("newsub");
            } else {
                // For example, status -6 throws an exception of type -6 carrying info as its
                // message.
                throw WengException.response(status, info);
            }
        }
    }
}
