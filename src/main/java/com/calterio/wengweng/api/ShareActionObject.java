/*
 * Opens the share panel from an action link. initWithUrlAndQueryDic stores the query's text,
 * picture and url, and perform copies them into a ShareModel shown with WengShareAPI's event share
 * type.
 */
package com.calterio.wengweng.api;

import android.content.Context;
import android.os.Bundle;

import com.fo.export.action.foAction;
import com.calterio.wengweng.model.ShareModel;

import java.util.HashMap;

public class ShareActionObject implements foAction.ActionObject {

	
	private String mUrl;
	
	private String text;
	
	private String url;
	
	private String pic;
	
	@Override
	public void initWithUrlAndQueryDic(String url,
			HashMap<String, String> queryDic) {
		// perform shares the "url" query value, not this whole link.
		mUrl = url;
		text = queryDic.get("text");
		pic = queryDic.get("pic");
		this.url = queryDic.get("url");

	}

	@Override
	public boolean perform(Context context, Bundle extral) {
		
		ShareModel share = new ShareModel();
		
		share.title = text;
		share.titleUrl = url;
		share.imageUrl = pic;
		// The same text serves as both the share title and its body.
		share.text = text;
		WengShareAPI.getInstance().showShare(context, share,WengShareAPI.WENG_SHARE_TYPE_EVENT);
		
		// Returns false whether or not sharing succeeded.
		return false;
	}

	
	
	
}
