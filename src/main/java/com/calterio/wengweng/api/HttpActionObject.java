/*
 * Opens a url passed in by foAction in Html5Activity, taking an optional page title from the
 * bundle.
 */
package com.calterio.wengweng.api;

import android.content.Context;
import android.os.Bundle;

import com.fo.export.action.foAction;
import com.calterio.wengweng.activity.Html5Activity;

import java.util.HashMap;

/**
 * 外部链接加载Html
 * 
 */
public class HttpActionObject implements foAction.ActionObject {

	// 主角Url【String】
	private String mUrl;
	private String mTitle;

	@Override
	public void initWithUrlAndQueryDic(String url, HashMap<String, String> query) {
		mUrl = url;
	}

	@Override
	public boolean perform(Context context, Bundle bundle) {

		if (bundle != null) {
			// The title comes from the wengtitle key; when the bundle is null, any title kept from
			// an earlier call is used again.
			mTitle = bundle.getString("wengtitle");
		}
		Html5Activity.launch(context, mTitle, mUrl, false, "", "", "");
		return false;
	}
}
