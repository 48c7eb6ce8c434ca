/*
 * Routes an in-app navigation link to a screen, based on the query values captured by
 * initWithUrlAndQueryDic. perform runs only when ac is "Navigator", and the sc code picks the
 * target: user profile, weng detail, camera, or an HTML5 page. It then logs a matching analytics
 * event. The checks are separate ifs, but each one needs a different sc value, so at most one
 * branch runs.
 */
package com.calterio.wengweng.api;

import android.content.Context;
import android.os.Bundle;

import com.fo.export.action.foAction;
import com.calterio.wengweng.activity.Html5Activity;
import com.calterio.wengweng.activity.UserProfileActivity;
import com.calterio.wengweng.activity.WengDetailActivity;
import com.calterio.wengweng.activity.publish.CameraActivity;
import com.calterio.wengweng.utils.UmengEventUtils;

import java.util.HashMap;

public class WengClickActionObject implements foAction.ActionObject {

	private String mUrl;
	private String ac;
	private String sc;
	private String uid;
	private String uname;
	private String wengID;
	private String userName;
	private String text;
	private String mTitle;
	private String mHttpurl;

	@Override
	public void initWithUrlAndQueryDic(String url,
			HashMap<String, String> queryDic) {
		mUrl = url;
		ac = queryDic.get("ac");
		sc = queryDic.get("sc");
		uid = queryDic.get("uid");
		uname = queryDic.get("uname");
		wengID = queryDic.get("wengID");
		userName = queryDic.get("userName");
		text = queryDic.get("text");
		mTitle = queryDic.get("title");
		mHttpurl = queryDic.get("url");

	}

	@Override
	public boolean perform(Context context, Bundle bundle) {

		/**
		 * 点击个人页面
		 */

		if ("Navigator".equals(ac) && "wfp".equals(sc)) {
			// Opens the profile for the uid from the link and records a profile visit.
			UserProfileActivity.launch(context, uid);
			UmengEventUtils.visitProfile(context, uid);
		}
		/**
		 * 点击蜂蜂详情
		 */
		if ("Navigator".equals(ac) && "wnw".equals(sc)) {
			// wengID must be a decimal long; Long.parseLong throws NumberFormatException when it
			// is null or not numeric.
			WengDetailActivity.launch(context, Long.parseLong(wengID));
			UmengEventUtils.clickWengDetail(context);
		}

		/**
		 * 打开相机页面
		 */
		if ("Navigator".equals(ac) && "ppw".equals(sc)) {
			// Drops the first and last characters of text before passing it on, so "#sea#" becomes
			// "sea"; text needs at least two characters, or substring throws.
			CameraActivity.launch(context, text.substring(1, text.length() - 1));
			UmengEventUtils.visitCamera(context);
		}

		/**
		 * 打开H5页面
		 */
		if ("Navigator".equals(ac) && "bh5".equals(sc)) {
			// Title and image come from the bundle, not the link; the same title is passed for all
			// three text arguments of the launch.
			String title = bundle.getString("wengtitle");
			String imageUrl = bundle.getString("urlpic");
			
			Html5Activity.launch(
					context, title, mHttpurl, false, title, title, 
					imageUrl);
			UmengEventUtils.visitHtml5(context, title);
		}

		// Always returns false, whichever branch ran.
		return false;

	}
}
