/*
 * Sends the push user id and channel id to the server with "update_token". Each instance carries
 * its own ids, unlike the singleton APIs. request builds an authenticated task, registers this
 * observer under the task's index and submits the task. All observer callbacks are empty, so the
 * reply is never read and the ret and info fields stay unset.
 */
package com.calterio.wengweng.api;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.common.authorize.CommonAuth;

import java.util.HashMap;

public class UpdatePushTokenAPI implements DataObserver.DataRequestObserver{

	private int ret;
	private String info;
	
	private String userid;
	private String channelid;
	
	/**
	 * The ids are stored as given and put into the request unchanged, including null.
	 */
	public UpdatePushTokenAPI(String userid,String channelid){
		
		this.userid = userid;
		this.channelid = channelid;
		
	}
	
	public void request(){
		
		
		HttpDataTask httpDataTask = new HttpDataTask();
		httpDataTask.canceler = this;

		httpDataTask.httpMethod = 1;
		httpDataTask.params = new HashMap<String, String>();
		
		httpDataTask.params.put("t", "update_token");
		
		httpDataTask.params.put("user_id",userid);
		
		httpDataTask.params.put("channel_id", channelid);
		
		httpDataTask.requestUrl = "https://m.app.example/ww5/post.php";
		
		
		CommonAuth.auth(httpDataTask);
		DataObserver.getInstance().addRequestObserver(this, httpDataTask.index);
		WengApplication.getInstance().WengHttpUploadProvider.request(httpDataTask);
		
		
		
	}
	
	@Override
	public void onRequestAdded(DataTask task) {

	}

	@Override
	public void onRequestStart(DataTask task) {


	}

	@Override
	public void onRequestSuccess(DataTask task) {
		
	}

	@Override
	public void onRequestFailed(DataTask task) {


	}

	@Override
	public void onRequestCanceled(DataTask task) {

	}

}
