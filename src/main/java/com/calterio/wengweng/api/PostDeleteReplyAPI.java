/*
 * Deletes a reply, given its id and weng id, and tells an optional listener whether the server
 * reported success. request builds the authenticated task, registers this observer and submits the
 * task. onRequestSuccess decodes the body, lets doParseJson reduce it to a flag, and hands the
 * flag to the listener in a bundle.
 */
package com.calterio.wengweng.api;

import android.os.Bundle;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.base.SimpleDataRequestObserver;
import com.calterio.wengweng.common.authorize.CommonAuth;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDeleteReplyAPI extends SimpleDataRequestObserver{

	private static PostDeleteReplyAPI instance;
	private int ret;
	private String info;
	private OnReposneCallbackListener callback;
	
	public PostDeleteReplyAPI setCallBack(OnReposneCallbackListener mCallback){
		
		this.callback = mCallback;
		
		return this;
	}
	
	private PostDeleteReplyAPI(){
		
	}
	
	public static synchronized PostDeleteReplyAPI getInstance(){
		
		if(instance == null){
			instance = new PostDeleteReplyAPI();
		}
		
		return instance;
		
	}

	public void request(long id,long wengid){
		
		HttpDataTask httpDataTask = new HttpDataTask();
		httpDataTask.canceler = this;


		httpDataTask.httpMethod = 1;
		httpDataTask.params = new HashMap<String, String>();
		httpDataTask.params.put("t", "del_reply");
		httpDataTask.params.put("id", String.valueOf(id));
		httpDataTask.params.put("wengid", String.valueOf(wengid));
		
		httpDataTask.requestUrl = "https://m.app.example/ww5/post.php";
		
		CommonAuth.auth(httpDataTask);
		DataObserver.getInstance().addRequestObserver(this, httpDataTask.index);
		WengApplication.getInstance().WengHttpUploadProvider.request(httpDataTask);
		
		
	}

	@Override
	public void onRequestSuccess(DataTask task) {
		HttpDataTask dataTask = (HttpDataTask) task;
		// Decodes the reply bytes with the platform default charset.
		String str = new String(dataTask.data);
		
		// doParseJson also stores the server's status and info in fields of the shared instance.
		boolean status = doParseJson(str);
		
		
		// With no listener set, the result is dropped.
		if(callback!=null){
			Bundle bundle = new Bundle();
			bundle.putBoolean("status", status);
			callback.onRespondCallback(bundle);
		}
		
	}

	
	/**
	 * Returns true only for status 1. Malformed JSON, or a missing status (which optInt reads as
	 * 0), gives false.
	 */
	private boolean doParseJson(String response){
		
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
	
	
	/**
	 * Receives a bundle whose "status" boolean is true when the deletion succeeded.
	 */
	public static  interface OnReposneCallbackListener {
		
		public void onRespondCallback(Bundle extral);
		
	}
	
}
