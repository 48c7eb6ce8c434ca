/*
 * Posts a reply to a weng, optionally addressed to one user and mentioning the users collected in
 * the mAt set. Callers fill the set through getmAt or setmAt before calling request. request joins
 * the entries with commas into "at" and empties the set, so the next reply starts with no
 * mentions. The server's status and info are parsed into fields, but no listener is told of them.
 */
package com.calterio.wengweng.api;

import android.text.TextUtils;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.base.SimpleDataRequestObserver;
import com.calterio.wengweng.common.authorize.CommonAuth;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyWengAPI extends SimpleDataRequestObserver{

	
	private static ReplyWengAPI instance;
	private int ret;
	private String info;
	
	/**
	 * Held by the singleton across calls. setmAt replaces the whole set, and a null set simply
	 * skips the mention step.
	 */
	private HashSet<String> mAt = new HashSet<String>();
	
	
	public HashSet<String> getmAt(){
		
		return this.mAt;
		
	}
	
	
	public void setmAt(HashSet<String> mAt){
		
		this.mAt = mAt;
		
	}
	
	private ReplyWengAPI(){
		
	}
	
	
	public static synchronized ReplyWengAPI getInstance(){
		
		if(instance == null){
			instance = new ReplyWengAPI();
		}
		
		return instance;
		
	}
	
	
	public void request(String wengid,String content,String touid){
		
		
		HttpDataTask httpDataTask = new HttpDataTask();
		httpDataTask.canceler = this;

		httpDataTask.httpMethod = 1;
		httpDataTask.params = new HashMap<String, String>();
		
		httpDataTask.params.put("t", "reply_weng");
		

		
		httpDataTask.params.put("wengid", wengid);
		
		httpDataTask.params.put("content", content);
		
		// A null or empty touid leaves the reply unaddressed.
		if(!TextUtils.isEmpty(touid)){
			httpDataTask.params.put("touid", touid);
		}
		
		if(getmAt() !=null && getmAt().size()>0){
			// comma-separated list of mentioned users
			String atStr = "";
			// HashSet order is unspecified, so names can appear in any order. For example, {a, b}
			// builds "a,b,", which is then trimmed to "a,b".
			for(String s:getmAt()){
				
				atStr+=s+",";
				
			}
			
			// The set is non-empty here, so there is always a trailing comma to drop.
			if(atStr.length()>0){
				atStr = atStr.substring(0, atStr.length()-1);
			}
			
			httpDataTask.params.put("at", atStr);
			// the mentions belong to this reply only
			getmAt().clear();
		}
		
		
		
		
		httpDataTask.requestUrl = "https://m.app.example/ww5/post.php";
		
		CommonAuth.auth(httpDataTask);
		DataObserver.getInstance().addRequestObserver(this, httpDataTask.index);
		WengApplication.getInstance().WengHttpUploadProvider.request(httpDataTask);
		
		
	}


	@Override
	public void onRequestSuccess(DataTask task) {
		HttpDataTask dataTask = (HttpDataTask) task;
		String str = new String(dataTask.data);
		
		// The success flag from doParseJson is discarded; only the status and info fields are
		// updated.
		doParseJson(str);
		
	}


	/**
	 * Returns true only for status 1. Malformed JSON, or a missing status read as 0, gives false.
	 */
	private boolean doParseJson(String response) {
		
		boolean flag = false;
		try {
			JSONObject obj = new JSONObject(response);
			
			if(obj!=null){
				ret = obj.optInt("status");
				info = obj.optString("info");
				if(1 == ret){
					flag = true;
				}
				
				
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		
		return flag;
	}
	
	
}
