/*
 * Fetches one post by id and reports either the post or an error text to a listener. The singleton
 * needs a WengDetailRequestListener from setWengDetailCallBackListener before request is called.
 * request then sends an authenticated get_weng_detail task and registers itself as its observer.
 * onRequestSuccess parses the weng object through WengListModel.WengListModelItem and passes the
 * result to onGetWengDetail; a status other than 1 passes the server's info text to
 * onGetWengDetailError.
 */
package com.calterio.wengweng.api;

import android.content.Context;
import android.util.Log;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.base.SimpleDataRequestObserver;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.model.explore.WengListModel;
import com.calterio.wengweng.model.weng.Weng;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWengDetailAPI extends SimpleDataRequestObserver {

	// requests
	private Context mContext;

	// response
	private int ret;
	private String info;
	private WengDetailRequestListener callback;

	private static GetWengDetailAPI instance;

	private GetWengDetailAPI() {
	}

	public synchronized static GetWengDetailAPI getInstance() {
		if (instance == null) {
			instance = new GetWengDetailAPI();
		}

		return instance;
	}

	public GetWengDetailAPI setWengDetailCallBackListener(WengDetailRequestListener listener) {
		callback = listener;
		return this;
	}

	public void request(Context context, long wengid) {

		// The context is stored even when the callback check below fails and no request is sent.
		mContext = context;

		if (callback == null) {
			Log.d("mfw", "未设置回调!");
			return;
		}

		HttpDataTask httpDataTask = new HttpDataTask();
		httpDataTask.canceler = this;
		httpDataTask.httpMethod = 1;
		httpDataTask.params = new HashMap<String, String>();
		httpDataTask.params.put("t", "get_weng_detail");
		httpDataTask.params.put("wengid", "" + wengid);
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
				String info = json.optString("info");

				// Status 1 with data.weng present calls onGetWengDetail; status 1 without data or
				// weng calls neither method; any other status calls onGetWengDetailError with the
				// server's info.
				switch (ret) {
				case 1:
					JSONObject dataObject = json.optJSONObject("data");

					if (dataObject != null) {
						JSONObject wengObject = dataObject.optJSONObject("weng");
						if (wengObject != null) {

							// Parsing goes through the list model's item type, so a detail post is
							// built the same way as a post in a list.
							WengListModel.WengListModelItem wengListModelItem = new WengListModel.WengListModelItem();
							wengListModelItem.parseJson(wengObject);

							callback.onGetWengDetail(wengListModelItem.weng);
						}
					}
					break;

				default:
					callback.onGetWengDetailError(info);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only malformed JSON reports this fixed message; other exceptions, including ones
			// thrown by the listener, are printed and lead to no callback.
			callback.onGetWengDetailError("网络访问失败,请重新刷新!");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * For a well-formed reply exactly one of these two methods runs, except for status 1 without a
	 * weng object.
	 */
	public interface WengDetailRequestListener {
		void onGetWengDetail(Weng weng);

		void onGetWengDetailError(String info);
	}

}
