/*
 * Builds one HTTP task for the post endpoint carrying the clear_sms category and a stored fromuid;
 * a caller stores the uid with setRequestParams, then calls doMakeDeleteTask and submits the
 * returned task itself.
 */
package com.calterio.wengweng.model.message;

import android.text.TextUtils;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.Model;

import java.util.HashMap;

public class CleanSMSModel extends Model implements DataObserver.DataRequestObserver {
	
	public static final String CATEGORY = "clear_sms";
	private String mFromuid;
	public void setRequestParams(String fromuid){
		mFromuid = fromuid;
	}
	
	public static String getRequestCategory() {
		return CATEGORY;
	}
	
	/**
	 * Returns null when no fromuid has been stored, so callers must check before submitting;
	 * otherwise the task's identify is the category, which lets listeners tell this request apart
	 * from others.
	 */
	public HttpDataTask doMakeDeleteTask(){
		HttpDataTask task = null;
		if (!TextUtils.isEmpty(mFromuid)) {
			task = new HttpDataTask();
			task.httpMethod = 1;
			task.params = new HashMap<String, String>();
			
			task.requestUrl = "https://m.travelnotes.example/ww5/post.php";
			task.params.put("t", getRequestCategory());
			
			if (!TextUtils.isEmpty(mFromuid)) {
				task.params.put("fromuid", mFromuid);
			}
			task.identify = getRequestCategory();			
		}
		return task;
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
