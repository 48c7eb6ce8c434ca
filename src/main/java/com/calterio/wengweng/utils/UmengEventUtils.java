/*
 * Wraps the analytics library's MobclickAgent so that each tracked user action is one static call,
 * and the class holds no state. Each method passes the caller's Context and one fixed event id
 * from this class's constants to MobclickAgent.onEvent. Five of them (clickPOI, visitProfile,
 * clickMDD, visitHtml5 and selectFilter) also pass a label string built as a key, a colon and
 * their argument.
 */
package com.calterio.wengweng.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 
 * @ClassName: UmengEventUtils
 * @Description: 友盟数据统计工具类
 * 
 */
public class UmengEventUtils {

	// 打开登录界面
	public static final String UMengEvent_ClickLogin = "clickLogin";
	// 打开注册界面
	public static final String UMengEvent_ClickRegister = "clickRegister";
	// 打开动态界面
	public static final String UMengEvent_ClickTrend = "clickTrend";
	// 打开世界界面
	public static final String UMengEvent_ClickWorld = "clickWorld";
	// 进入相机界面
	public static final String UMengEvent_VisitCamera="visitCamera";
	// 打开消息界面
	public static final String UMengEvent_ClickMessage = "clickMessage";
	// 打开我界面
	public static final String UMengEvent_ClickMine = "clickMine";
	// 打开嗡嗡详情界面
	public static final String UMengEvent_ClickWengDetail = "clickWengDetail";
	// 打开POI页面
	public static final String UMengEvent_ClickPOI="clickPOI";
	// 打开某人的资料页面
	public static final String UMengEvent_VisitProfile="visitProfile";
	// 打开某个目的地页面
	public static final String UMengEvent_ClickMDD="clickMDD";
	// 打开H5页面
	public static final String UMengEvent_VisitHtml5="visitHtml5";
	// 打开目的地搜索页面
	public static final String UMengEvent_ClickSearchMDD="clickSearchMDD";
	// 打开设置和意见反馈界面
	public static final String UMengEvent_VisitSettings="visitSettings";
	// 查找蚂蜂窝好友
	public static final String UMengEvent_ClickSearchFriends="clickSearchFriends";
	// 点击拍照按钮
	public static final String UMengEvent_ClickTakePicture="clickTakePicture";
	// 点击闪光灯按钮
	public static final String UMengEvent_ClickSetFlash="clickSetFlash";
	// 点击前后摄像头切换
	public static final String UMengEvent_ClickSwitchCamera="clickSwitchCamera";
	// 进入相册
	public static final String UMengEvent_VisitPhotoAlbum="visitPhotoAlbum";
	// 打开嗡嗡编辑页
	public static final String UMengEvent_VisitWengPublish="visitWengPublish";
	// 向右滚动微操
	public static final String UMengEvent_ClickRollRight="clickRollRight";
	// 向左滚动微操
	public static final String UMengEvent_ClickRollLeft="clickRollLeft";
	// 选中某个滤镜效果
	public static final String UMengEvent_SelectFilter="selectFilter";
	// 在嗡嗡界面发布嗡嗡按钮
	public static final String UMengEvent_ClickPublishWeng="clickPublishWeng";
	
	/**
	 * clickLBS() sends this id with no label. Events are recorded under these string values, so
	 * changing one starts a separate series on the analytics side.
	 */
	public static final String UMengEvent_ClickLBS = "clickLBS";
	
	// 进入成就界面
	public static final String UMengEvent_VisitAchievement="visitAchievement";
	
	//分享到蚂蜂窝公众号
	public static final String UMengEvent_ClickPublicAccount="clickPublicAccount";
	
	//分享到新浪
	public static final String UMengEvent_ShareSina="shareSina";
	//分享到微信
	public static final String UMengEvent_ShareWeixin="shareWeixin";
	//分享到微信朋友圈
	public static final String UMengEvent_ShareWeixinFriends="shareWeixinFriends";

	/**
	 * 打开登录界面
	 */
	public static void clickLogin(Context mContext) {
		// The two-argument onEvent records the id with no label. The other unlabelled methods
		// differ from this one only in the constant they pass.
		MobclickAgent.onEvent(mContext, UMengEvent_ClickLogin);
	}

	/**
	 * 打开注册界面
	 */
	public static void clickRegister(Context mContext) {
		MobclickAgent.onEvent(mContext, UMengEvent_ClickRegister);
	}

	/**
	 * 打开动态界面
	 */
	public static void clickTrend(Context mContext) {
		MobclickAgent.onEvent(mContext, UMengEvent_ClickTrend);
	}

	/**
	 * 打开世界界面
	 */
	public static void clickWorld(Context mContext) {
		MobclickAgent.onEvent(mContext, UMengEvent_ClickWorld);
	}
	
	/**
	 * 进入相机界面
	 */
	public static void visitCamera(Context mContext) {
		MobclickAgent.onEvent(mContext, UMengEvent_VisitCamera);
	}

	/**
	 * 打开消息界面
	 */
	public static void clickMessage(Context mContext) {
		MobclickAgent.onEvent(mContext, UMengEvent_ClickMessage);
	}

	/**
	 * 打开我界面
	 */
	public static void clickMine(Context mContext) {
		MobclickAgent.onEvent(mContext, UMengEvent_ClickMine);
	}

	/**
	 * 打开嗡嗡详情界面
	 */
	public static void clickWengDetail(Context mContext) {
		MobclickAgent.onEvent(mContext, UMengEvent_ClickWengDetail);
	}
	
	/**
	 * 打开POI页面
	 */
	public static void clickPOI(Context mContext,String poiName) {
		// Example: clickPOI(ctx, "Harbour") sends id "clickPOI" with the label "name:Harbour", and
		// a null name is concatenated as "name:null".
		MobclickAgent.onEvent(mContext, UMengEvent_ClickPOI,"name:"+poiName);
	}
	
	/**
	 * 打开某人的资料页面
	 */
	public static void visitProfile(Context mContext,String uid) {
		// The uid goes into the label, for example "uid:1024", so each distinct uid produces a
		// distinct label value.
		MobclickAgent.onEvent(mContext, UMengEvent_VisitProfile,"uid:"+uid);
	}

	/**
	 * 打开某个目的地页面
	 */
	public static void clickMDD(Context mContext,String mddName) {
		// The label is "mddName:" followed by the name exactly as given, with no trimming or
		// escaping.
		MobclickAgent.onEvent(mContext, UMengEvent_ClickMDD,"mddName:"+mddName);
	}
	
	/**
	 * 打开H5页面
	 */
	public static void visitHtml5(Context mContext,String title) {
		// The page title becomes the label "title:" plus the title, so an empty title leaves just
		// "title:".
		MobclickAgent.onEvent(mContext, UMengEvent_VisitHtml5,"title:"+title);
	}
	
	/**
	 * 打开目的地搜索页面
	 */
	public static void clickSearchMDD(Context mContext) {
		MobclickAgent.onEvent(mContext, UMengEvent_ClickSearchMDD);
	}
	
	/**
	 * 打开设置和意见反馈界面
	 */
	public static void visitSettings(Context mContext) {
		MobclickAgent.onEvent(mContext, UMengEvent_VisitSettings);
	}
	
	/**
	 * 查找蚂蜂窝好友
	 */
	public static void clickSearchFriends(Context mContext) {
		MobclickAgent.onEvent(mContext, UMengEvent_ClickSearchFriends);
	}
	
	
	/**
	 * 点击拍照按钮
	 */
	public static void clickTakePicture(Context mContext) {
		MobclickAgent.onEvent(mContext, UMengEvent_ClickTakePicture);
	}
	
	/**
	 * 点击闪光灯按钮
	 */
	public static void clickSetFlash(Context mContext) {
		MobclickAgent.onEvent(mContext, UMengEvent_ClickSetFlash);
	}
	
	
	/**
	 * 点击前后摄像头切换
	 */
	public static void clickSwitchCamera(Context mContext) {
		MobclickAgent.onEvent(mContext, UMengEvent_ClickSwitchCamera);
	}
	
	/**
	 * 进入相册
	 */
	public static void visitPhotoAlbum(Context mContext) {
		MobclickAgent.onEvent(mContext, UMengEvent_VisitPhotoAlbum);
	}
	
	/**
	 * 打开嗡嗡编辑页
	 */
	public static void visitWengPublish(Context mContext) {
		MobclickAgent.onEvent(mContext, UMengEvent_VisitWengPublish);
	}
	
	/**
	 * 向右滚动微操
	 */
	public static void clickRollRight(Context mContext) {
		// Each scroll direction has its own id, so left and right are counted as two events rather
		// than one event with a direction label.
		MobclickAgent.onEvent(mContext, UMengEvent_ClickRollRight);
	}
	
	/**
	 * 向左滚动微操
	 */
	public static void clickRollLeft(Context mContext) {
		MobclickAgent.onEvent(mContext, UMengEvent_ClickRollLeft);
	}
	
	/**
	 * 选中某个滤镜效果
	 */
	public static void selectFilter(Context mContext,String filterName) {
		// This label uses a full-width colon after filterName, unlike the ASCII colon in the other
		// labelled events, so its labels read like "filterName：Mono".
		MobclickAgent.onEvent(mContext, UMengEvent_SelectFilter, "filterName："+filterName);
	}
	
	/**
	 * 在嗡嗡界面发布嗡嗡按钮
	 */
	public static void clickPublishWeng(Context mContext) {
		MobclickAgent.onEvent(mContext, UMengEvent_ClickPublishWeng);
	}
	
	public static void clickLBS(Context mContext) {
		// No label is attached, so every clickLBS call adds to a single count.
		MobclickAgent.onEvent(mContext, UMengEvent_ClickLBS);
	}
	
	/**
	 * 进入成就界面
	 */
	public static void visitAchievement(Context mContext) {
		// Sent without a label, like the other screen-entry events.
		MobclickAgent.onEvent(mContext, UMengEvent_VisitAchievement);
	}
}
