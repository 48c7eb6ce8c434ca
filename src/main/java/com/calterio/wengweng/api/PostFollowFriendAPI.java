/*
 * Follows or unfollows a user by touid and reports the follow state. The shared instance keeps the
 * context and type from the last request, and onRequestSuccess uses them to label a toast and to
 * derive follow_status. Overlapping requests therefore mix up the labels and the status. The
 * callback is optional here, unlike in the blacklist API.
 */
package com.calterio.wengweng.api;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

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

public class PostFollowFriendAPI extends SimpleDataRequestObserver{

	private static PostFollowFriendAPI instance;
	private int type;
	private int ret;
	private String info;
	private Context mContext;
	private BaseCallbackListener callback;
	
	
	
	public PostFollowFriendAPI setCallBack(BaseCallbackListener callback){
		
		this.callback = callback;
		return this;
		
	}
	
	private PostFollowFriendAPI(){
		
	}
	
	public static synchronized PostFollowFriendAPI getInstance(){
		
		if(instance == null){
			instance = new PostFollowFriendAPI();
		}
		
		return instance;
	}
	
	public void request(Context context, String touid, int type) {
		
		mContext = context;
		this.type = type;
		HttpDataTask httpDataTask = new HttpDataTask();
		httpDataTask.canceler = this;

		httpDataTask.requestType = type;

		httpDataTask.httpMethod = 1;
		httpDataTask.params = new HashMap<String, String>();
		
		// Type 0 sends "add_follow" and type 1 sends "del_follow"; any other value sends no "t"
		// parameter.
		if (type == 0) {
			httpDataTask.params.put("t", "add_follow");
		} else if (1 == type) {
			httpDataTask.params.put("t", "del_follow");
		}
		
		httpDataTask.params.put("touid", touid);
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
				info = jsonObject.optString("info");

				String tips="";
				if(type == 0){
					tips = "关注";
				}else{
					tips = "取消";
				}
				// The toast shows the action label followed by the server's info text, whatever
				// the status.
				Toast.makeText(mContext, tips+info, Toast.LENGTH_SHORT).show();
				
				Bundle extral = new Bundle();
				extral.putString("category", "friend");
				// follow_status is 1 after a successful follow (type 0) and 0 after a successful
				// unfollow (type 1). On failure it stays at type, so a failed follow gives 0 and a
				// failed unfollow gives 1.
				if (1 == ret) {
					extral.putInt("follow_status", type == 0 ? 1 : 0);
				}else{
					extral.putInt("follow_status", type);
				}
				
				if(callback!=null){
					callback.onCallbacked(extral);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}

}
