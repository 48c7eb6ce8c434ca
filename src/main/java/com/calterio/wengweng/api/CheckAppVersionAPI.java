/*
 * Asks the server for the latest app version and, when a newer build is offered over Wi‑Fi, shows
 * an upgrade dialog. request builds an authenticated HTTP task, registers this object as the
 * observer for that task's index and hands the task to the upload provider. onRequestSuccess then
 * parses the JSON into the response fields and calls dealResponse to decide whether to show the
 * dialog. The response fields are shared state: doParseJson writes them, and dealResponse and the
 * dialog's click handler read them, so parsing must finish before the dialog is built.
 */
package com.calterio.wengweng.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.foConst;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.common.authorize.CommonAuth;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAppVersionAPI implements DataObserver.DataRequestObserver {

	/**
	 * Used both to build the dialog and to start the view intent from the upgrade button, so it
	 * must be a context that can show a dialog.
	 */
	private Context mContext;

	// response
	private int ret;
	private String info;
	private long id;
	private String versionName;
	private String msg;
	private String url;
	/**
	 * True only when the server's force field equals 1; then the dialog has no cancel button and
	 * cannot be dismissed.
	 */
	private boolean isForceUpgrade;

	public CheckAppVersionAPI(Context context) {
		mContext = context;
	}

	public void request() {
		HttpDataTask httpDataTask = new HttpDataTask();
		httpDataTask.canceler = this;
		httpDataTask.httpMethod = 1;
		httpDataTask.params = new HashMap<String, String>();
		httpDataTask.params.put("t", "get_lastest_version");
		httpDataTask.params.put("version", "" + foConst.VERSION_NAME);
		httpDataTask.requestUrl = "https://api.example/ww5/get.php";

		CommonAuth.auth(httpDataTask);

		// Registered under the task's index so the callbacks for this task come back to this
		// object.
		DataObserver.getInstance().addRequestObserver(this, httpDataTask.index);
		WengApplication.getInstance().WengHttpUploadProvider.request(httpDataTask);
	}

	@Override
	public void onRequestSuccess(DataTask dataTask) {
		HttpDataTask htask = (HttpDataTask) dataTask;
		String content = new String(htask.data);
		// Only a response that contains a data object reaches dealResponse; a parse failure or a
		// missing data object leaves the dialog unshown.
		boolean isSuccess = doParseJson(content);
		if (isSuccess) {
			dealResponse(mContext);
		}

	}

	@Override
	public void onRequestAdded(DataTask dataTask) {
	}

	@Override
	public void onRequestStart(DataTask dataTask) {
	}

	@Override
	public void onRequestCanceled(DataTask dataTask) {
	}

	@Override
	public void onRequestFailed(DataTask dataTask) {
	}

	private boolean doParseJson(String content) {
		boolean flag = false;
		try {
			JSONObject json = new JSONObject(content);
			if (json != null) {
				ret = json.optInt("status");
				info = json.optString("info");
				JSONObject dataJsonObject = json.optJSONObject("data");
				if (dataJsonObject != null) {
					id = dataJsonObject.optLong("id");
					versionName = dataJsonObject.optString("v");
					msg = dataJsonObject.optString("msg");
					url = dataJsonObject.optString("url");
					// A missing force key gives 0 through optInt, so the upgrade counts as
					// optional unless the server sends exactly 1.
					isForceUpgrade = dataJsonObject.optInt("force") == 1;
					// The flag is set as soon as the data object exists, even if its fields are
					// empty; dealResponse applies the real checks.
					flag = true;
				} else {
					flag = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	private void dealResponse(Context context) {
		boolean isWifi = WengApplication.getInstance().isWifi();
		// All three must hold: a Wi‑Fi connection, a server id above the local VERSION_CODE (id 42
		// against code 41 shows the dialog, 41 against 41 does not), and a non-empty url.
		if (isWifi && id > foConst.VERSION_CODE && !TextUtils.isEmpty(url)) {
			// The flag, url and name are stored on the application singleton before the dialog
			// appears, so they stay set even if the user cancels.
			WengApplication.getInstance().HAS_NEW_VERSION = true;
			WengApplication.getInstance().NEW_VERSION_URL = url;
			WengApplication.getInstance().NEW_VERSION_NAME = versionName;
			AlertDialog.Builder builder = new AlertDialog.Builder(context)
							.setTitle("升级提示")
							.setMessage(msg)
							.setPositiveButton("升级", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// ACTION_VIEW lets the system choose which app opens the url
									// taken from the response.
									Uri uri = Uri.parse(url);
									Intent it = new Intent(Intent.ACTION_VIEW, uri);
									mContext.startActivity(it);
								}
							});
			// A forced upgrade gets no negative button and is made non-cancelable, so the dialog
			// can only be left through the upgrade button.
			if (!isForceUpgrade) {
				builder.setNegativeButton("取消", null);
			} else {
				builder.setCancelable(false);
			}
			builder.create().show();
		}
	}

}
