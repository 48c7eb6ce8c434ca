/*
 * Turns a parsed action link into a screen launch. initWithUrlAndQueryDic copies named query
 * parameters into fields, and perform later picks a screen by the "sc" code: a chat, a weng
 * detail, a message list, an mdd page, a user profile or a web page. The two calls must run in
 * that order, because perform reads only the stored fields.
 */
package com.calterio.wengweng.api;

import android.content.Context;
import android.os.Bundle;

import com.fo.export.action.foAction;
import com.calterio.wengweng.activity.Html5Activity;
import com.calterio.wengweng.activity.MddActivity;
import com.calterio.wengweng.activity.MessageDetailListActivity;
import com.calterio.wengweng.activity.SmsActivity;
import com.calterio.wengweng.activity.UserProfileActivity;
import com.calterio.wengweng.activity.WengDetailActivity;

import java.util.HashMap;

public class MessageActionObject implements foAction.ActionObject{
	
	private String url;
	
	private String ac;
	private String mddName;
	
	private String index;
	private String subIndex;
	private String uname;
	private String uid;
	private String wengID;
	private String touid;
	private String pname;
	private String pid;
	private String userID;
	private String accountId;
	private String title;
	private String pmddID;
	private String msgid;
	private String sc;
	
	

	@Override
	public void initWithUrlAndQueryDic(String url,
			HashMap<String, String> queryDic) {
		// Each lookup gives null when its key is absent. The url argument is not used, and the url
		// field comes from the "url" query key instead.
		ac = queryDic.get("ac");
		sc = queryDic.get("sc");
		msgid=queryDic.get("msgid");
		touid = queryDic.get("touid");
		index = queryDic.get("index");
		subIndex = queryDic.get("subIndex");
		wengID = queryDic.get("wengID");
		pmddID = queryDic.get("pmddID");
		accountId = queryDic.get("accountId");
		this.url = queryDic.get("url");
		title = queryDic.get("title");
		uid = queryDic.get("uid");
		uname = queryDic.get("uname");
		mddName = queryDic.get("mddName");
		pid=queryDic.get("pid");
		pname=queryDic.get("pname");
		userID = queryDic.get("userID");
		
	}

	@Override
	public boolean perform(Context context, Bundle extral) {
			// perform expects the query to have held an "sc" value, since it calls equals on it
			// directly.
			if(sc.equals("nmd")){
				// The recipient's display name comes only from the caller's bundle, so with no
				// bundle nothing is launched.
				if(extral!=null){
					String touname = extral.getString("touname");
					SmsActivity.launch(context, touid, touname);
				}
			}else if(sc.equals("wnw")){
				// wengID must be a decimal number; otherwise Long.parseLong throws
				// NumberFormatException.
				WengDetailActivity.launch(context,Long.parseLong(wengID));
			}else if(sc.equals("nld")){
				MessageDetailListActivity.launch(context, "like_list_model");
			}else if(sc.equals("nfd")){
				MessageDetailListActivity.launch(context, "collection_list_model");
			}else if(sc.equals("wdw")){
				MddActivity.launch(context, mddName, -1);
			}else if(sc.equals("wpd")){
				// no action for this code
			}else if(sc.equals("wfp")){
				// "wfp" opens the profile from the "uid" key, while "fha" below uses the separate
				// "userID" key.
				UserProfileActivity.launch(context, uid);
			}else if(sc.equals("fha")){
				UserProfileActivity.launch(context, userID);
			}else if(sc.equals("bh5")){
				Html5Activity.launch(context, "手机旅行", url,false,"","","");
			}
		
		// Returns false whichever branch ran, including unknown codes that launch nothing.
		return false;

}
	
	
}
