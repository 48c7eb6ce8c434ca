/*
 * Resolves a topic name to the screen that should open. request sends an authenticated
 * get_topic_weng task with the topic. If the reply carries an activity object, onRequestSuccess
 * opens that activity's url through foAction with its title; otherwise it launches TopicActivity
 * for the topic. mContext and mTopicName stay on the singleton between request and reply, so a
 * second request made before the first reply arrives changes where that first reply navigates.
 */
package com.calterio.wengweng.api;

import android.content.Context;
import android.os.Bundle;

import com.fo.export.action.foAction;
import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.TopicActivity;
import com.calterio.wengweng.base.SimpleDataRequestObserver;
import com.calterio.wengweng.common.authorize.CommonAuth;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWengTopicAPI extends SimpleDataRequestObserver {
	// requests
	private Context mContext;

	// response
	private int ret;

	// 动态中的活动标题
	private String activityTitle;
	// 动态中的活动链接
	private String activityUrl;

	private String mTopicName;

	private String info;

	private static GetWengTopicAPI instance;

	private GetWengTopicAPI() {

	}

	public synchronized static GetWengTopicAPI getInstance() {
		if (instance == null) {
			instance = new GetWengTopicAPI();
		}

		return instance;
	}

	public void request(Context context, String topicName) {

		mContext = context;
		mTopicName = topicName;
		HttpDataTask httpDataTask = new HttpDataTask();
		httpDataTask.canceler = this;
		httpDataTask.requestType = 0;
		httpDataTask.httpMethod = 1;
		httpDataTask.params = new HashMap<String, String>();
		httpDataTask.params.put("t", "get_topic_weng");
		httpDataTask.params.put("topic", mTopicName);
		httpDataTask.requestUrl = "https://api.example/ww5/get.php";

		CommonAuth.auth(httpDataTask);

		DataObserver.getInstance().addRequestObserver(this, httpDataTask.index);
		WengApplication.getInstance().WengHttpProvider.request(httpDataTask);

	}

	@Override
	public void onRequestSuccess(DataTask dataTask) {
		HttpDataTask htask = (HttpDataTask) dataTask;
		String content = new String(htask.data);
		// A parse failure or a missing activity object falls back to TopicActivity, so every
		// successful reply opens one of the two screens.
		boolean isActivity = doParseJson(content);
		if (isActivity) {
			toTopicDetailPage();
		} else {
			TopicActivity.launch(mContext, mTopicName);
		}

	}

	private void toTopicDetailPage() {
		// When foAction returns no action object for the url, nothing opens and there is no
		// fallback to TopicActivity.
		foAction.ActionObject ao = foAction.getInstance().actionObjectWithUrl(activityUrl);
		Bundle b = new Bundle();
		// The title goes under the wengtitle key, which HttpActionObject.perform reads.
		b.putString("wengtitle", activityTitle);
		if (ao != null) {
			ao.perform(mContext, b);
		}
	}

	private boolean doParseJson(String content) {
		boolean flag = false;
		try {
			JSONObject json = new JSONObject(content);
			if (json != null) {
				ret = json.optInt("status");
				info = json.optString("info");

				JSONObject dataObject = json.optJSONObject("data");

				if (dataObject != null) {
					JSONObject activityObject = dataObject.optJSONObject("activity");
					if (activityObject != null) {
						activityTitle = activityObject.optString("title");
						activityUrl = activityObject.optString("url");
						// The activity object alone sets the flag, even when its title or url is
						// empty.
						flag = true;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

}
