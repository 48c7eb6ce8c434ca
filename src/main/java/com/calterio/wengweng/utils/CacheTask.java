/*
 * Reads one disk-cache entry off the main thread and reports in two steps. First onBackgroundCache
 * gets the cached text on the worker thread, so the listener must not touch views there. Then
 * onMainThreadExecute runs on the main thread.
 */
package com.calterio.wengweng.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.calterio.wengweng.common.DiskCacheManager;

public class CacheTask extends AsyncTask<String, Void, String> {

	private OnCacheTaskListener mListener;

	public interface OnCacheTaskListener {

		public void onBackgroundCache(String cacheResult);

		public void onMainThreadExecute();
	}

	public CacheTask(OnCacheTaskListener listener) {
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		String cache = DiskCacheManager.getInstance().getValueByKey(params[0]);
		// A null or empty entry skips onBackgroundCache and returns null, but onPostExecute still
		// calls onMainThreadExecute for hits and misses alike.
		if (!TextUtils.isEmpty(cache)) {
			mListener.onBackgroundCache(cache);
		} else {
			cache = null;
		}
		return cache;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mListener.onMainThreadExecute();
	}
}
