/*
 * Collects or uncollects a weng. request sends "col_weng" with the weng id and "ar" set to "+" for
 * type 0 or "-" for type 1. onRequestSuccess then passes the server's count and direction to the
 * callback. The shared singleton keeps one context and one callback, so setCallBackListener must
 * run before the reply arrives.
 */
package com.calterio.wengweng.api;

import android.content.Context;
import android.os.Bundle;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.base.BaseCallbackListener;
import com.calterio.wengweng.base.SimpleDataRequestObserver;
import com.calterio.wengweng.common.authorize.CommonAuth;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PostCollectWengAPI extends SimpleDataRequestObserver {

	private static PostCollectWengAPI instance;
	private int ret;
	private String info;
	private Context mContext;
	private BaseCallbackListener callback;
	
	private PostCollectWengAPI(){
		
	}
	
	public static synchronized PostCollectWengAPI getInstance(){
		
		if(instance == null){
			instance = new PostCollectWengAPI();
		}
		
		return instance;
	}

	
	public PostCollectWengAPI setCallBackListener(BaseCallbackListener callback){
		
		this.callback = callback;
		return this;
		
	}
	
	public void request(Context context,long wengid,int type) {

		mContext = context;
		HttpDataTask httpDataTask = new HttpDataTask();
		httpDataTask.canceler = this;

		httpDataTask.requestType = type;

		httpDataTask.httpMethod = 1;
		httpDataTask.params = new HashMap<String, String>();
		httpDataTask.params.put("t", "col_weng");
		httpDataTask.params.put("wengid", String.valueOf(wengid));
		// Any type other than 0 or 1 sends no "ar" parameter.
		if(type == 0){
			httpDataTask.params.put("ar", "+");
		}else if(1 == type){
			httpDataTask.params.put("ar", "-");
		}
		
		
		httpDataTask.requestUrl = "https://m.app.example/ww5/post.php";

		CommonAuth.auth(httpDataTask);
		
		DataObserver.getInstance().addRequestObserver(this, httpDataTask.index);
		WengApplication.getInstance().WengHttpUploadProvider.request(httpDataTask);

	
		
	}

	@Override
	public void onRequestSuccess(DataTask task) {
		HttpDataTask htask = (HttpDataTask) task;
		try {
			String str = new String(htask.data);
			JSONObject jsonObject = new JSONObject(str);
			if (jsonObject != null) {
				ret = jsonObject.optInt("status");
				// Only a status of 1 with a "data" object reaches the callback; other replies are
				// dropped silently.
				if (1 == ret) {
					JSONObject dataObj = jsonObject.optJSONObject("data");

					if (dataObj != null) {
						// col_num defaults to -1 when absent, so a missing count can be told apart
						// from zero.
						int num = dataObj.optInt("col_num", -1);
						String ar = dataObj.optString("ar");

						Bundle extral = new Bundle();
						extral.putString("ar", ar);
						extral.putInt("num", num);
						// Uses the same keys as the favourite reply in PostFavoriteWengAPI, with
						// type "col" instead of "fav" to tell them apart.
						extral.putString("type", "col");
						
						// There is no null check here. A missing listener throws inside the try
						// and is only printed.
						callback.onCallbacked(extral);

					}

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}

}
