/*
 * Fetches one page of a user's journey posts for a destination and appends them to a list supplied
 * by the caller. The process-wide singleton needs setDataContainer and setCallBackListener before
 * request is called. request sends an authenticated task with the destination, user, time window
 * and paging offset, then registers itself as that task's observer. onRequestSuccess maps each
 * entry to a PicWeng with the application's Gson, adds it to the list and passes the next paging
 * values to the callback in a Bundle.
 */
package com.calterio.wengweng.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.base.BaseCallbackListener;
import com.calterio.wengweng.base.SimpleDataRequestObserver;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.model.weng.PicWeng;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserJourneyDetailAPI extends SimpleDataRequestObserver {

	// requests
	private Context mContext;

	// response
	private int ret;
	private String info;
	/**
	 * Owned by the caller and only appended to, never cleared here, so the caller decides when to
	 * reset it between pages.
	 */
	private ArrayList<PicWeng> wengList;
	private BaseCallbackListener callback;

	/**
	 * Because the instance is shared, a container and callback set by one caller stay in place for
	 * the next request unless they are replaced.
	 */
	private static GetUserJourneyDetailAPI instance;

	private GetUserJourneyDetailAPI() {
	}

	public synchronized static GetUserJourneyDetailAPI getInstance() {
		if (instance == null) {
			instance = new GetUserJourneyDetailAPI();
		}

		return instance;
	}

	public GetUserJourneyDetailAPI setDataContainer(ArrayList<PicWeng> list) {
		wengList = list;
		return this;
	}

	public GetUserJourneyDetailAPI setCallBackListener(BaseCallbackListener listener) {
		callback = listener;
		return this;
	}

	public void request(Context context, long mddid, long nowuid, String startPtime, String endPtime, long nextStart) {

		// Both guards return before anything is sent, so a missing container or callback means no
		// request and no callback, only a log line.
		if (wengList == null) {
			Log.d("mfw", "未设置数据容器!");
			return;
		}

		if (callback == null) {
			Log.d("mfw", "未设置回调!");
			return;
		}

		mContext = context;

		HttpDataTask httpDataTask = new HttpDataTask();
		httpDataTask.canceler = this;
		httpDataTask.httpMethod = 1;
		httpDataTask.params = new HashMap<String, String>();
		httpDataTask.params.put("t", "get_user_journey_detail");
		httpDataTask.params.put("mddid", "" + mddid);
		// To get the following page, pass the next_start value that the previous callback
		// delivered.
		httpDataTask.params.put("next_start", "" + nextStart);
		httpDataTask.params.put("nowuid", "" + nowuid);
		httpDataTask.params.put("end_ptime", endPtime);
		httpDataTask.params.put("start_ptime", startPtime);
		httpDataTask.params.put("stype", "1");
		httpDataTask.requestUrl = "https://api.example/ww5/get.php";

		CommonAuth.auth(httpDataTask);

		DataObserver.getInstance().addRequestObserver(this, httpDataTask.index);
		WengApplication.getInstance().WengHttpProvider.request(httpDataTask);
	}

	@Override
	public void onRequestSuccess(DataTask dataTask) {
		HttpDataTask htask = (HttpDataTask) dataTask;

		try {

			String content = new String(htask.data);

			JSONObject json = new JSONObject(content);

			if (json != null) {
				int ret = json.optInt("status");

				// Only status 1 is handled; any other status, or a missing data object, produces
				// no callback at all.
				switch (ret) {
				case 1:
					JSONObject dataObject = json.optJSONObject("data");

					if (dataObject != null) {
						JSONArray wengArray = dataObject.optJSONArray("weng");
						if (wengArray != null) {
							int count = wengArray.length();
							// Additions to the shared list are made under this instance's lock, so
							// they do not interleave with other code that locks on the same
							// singleton.
							synchronized (this) {
								for (int i = 0; i < count; i++) {
									JSONObject wengObject = wengArray.optJSONObject(i);
									// Each entry is turned back into a string and mapped by Gson;
									// a null entry throws here, the catch swallows it, and the
									// loop and the callback are both skipped, although entries
									// added earlier remain.
									PicWeng picWeng = WengApplication.getInstance().gson.fromJson(
													wengObject.toString(), PicWeng.class);
									wengList.add(picWeng);
								}
							}
						}
						// 下一页的起始行号
						Long nextStart = dataObject.optLong("next_start");
						// 下一页的起始页号
						Long nextPage = dataObject.optLong("next_page");
						// optLong returns 0 for a missing key, so a 0 in the bundle may mean the
						// key was absent rather than a real offset.
						Bundle b = new Bundle();
						b.putLong("next_start", nextStart);
						b.putLong("next_page", nextPage);
						// The callback runs only after the list has been filled, so it can read
						// the new entries directly.
						callback.onCallbacked(b);
					}
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
