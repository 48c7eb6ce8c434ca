/*
 * Writes one key/response pair into the disk cache on a background thread, with no result and no
 * callback.
 */
package com.calterio.wengweng.utils;

import android.os.AsyncTask;

import com.calterio.wengweng.common.DiskCacheManager;

public class SaveCacheTask extends AsyncTask<Void, Void, Void> {

	private String key;
	private String response;

	public SaveCacheTask(String key, String response) {
		this.key = key;
		this.response = response;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Every failure, including OutOfMemoryError, is swallowed, so the caller never learns that
		// a write failed.
		try {
			DiskCacheManager.getInstance().edit(key, response);
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
		return null;
	}

}
