/*
 * Stores a bitmap to filePath off the main thread and passes the path to WengUtils.scaneImageFile.
 * Back on the main thread, it shows a toast when the save did not succeed.
 */
package com.calterio.wengweng.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fo.export.util.ImageUtils;

public class SaveImageTask extends AsyncTask<Void, Void, Void> {

	private Bitmap bitmap;
	private String filePath;
	private boolean saveStatus;
	private Context context;

	public SaveImageTask(Context context, Bitmap bitmap, String filePath) {
		this.context = context;
		this.bitmap = bitmap;
		this.filePath = filePath;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// A null bitmap or null path skips both calls and counts as a failure.
		if (bitmap != null && filePath != null) {
			saveStatus = ImageUtils.storeCapturedImage(bitmap, filePath);
			// The scan call runs even when storeCapturedImage returned false.
			WengUtils.scaneImageFile(context, filePath);
		} else {
			saveStatus = false;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (!saveStatus) {
			Toast.makeText(context, "嗡嗡图片存储失败!", Toast.LENGTH_SHORT).show();
		}
	}

}
