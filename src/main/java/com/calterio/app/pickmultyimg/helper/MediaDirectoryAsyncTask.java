/*
 * Groups every image in the external media store by its bucket display name, on a background
 * thread, into a map from bucket name to Directory. doInBackground runs one query, builds
 * mDirectoryMap and returns it. onPostExecute then runs on the main thread and passes that map to
 * onReadDirectorySuccess, or calls onReadDirectoryFail when the result is null. The listener is
 * optional: with the one-argument constructor, results are dropped.
 */
package com.calterio.app.pickmultyimg.helper;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.calterio.app.pickmultyimg.model.Directory;

import java.util.HashMap;
import java.util.Map;

/**
 * 媒体数据库目录查询异步线程
 */
public class MediaDirectoryAsyncTask extends AsyncTask<String, Integer, Object>{

	public static final String TAG="MediaDirectoryAsyncTask";
	private Context mContext;
	private MediaDirectoryListener mListener;
	/**
	 * Stays null until at least one image row is read; a null result is what onPostExecute treats
	 * as failure.
	 */
	private Map<String, Directory> mDirectoryMap;
	
	public MediaDirectoryAsyncTask(Context context) {
		this.mContext = context;
	}
	
	public MediaDirectoryAsyncTask(Context context,MediaDirectoryListener listener) {
		this.mContext = context;
		this.mListener = listener;
	}
	
	@Override
	protected Object doInBackground(String... params) {
		Cursor cursor = null;
		
		try {
			cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME,MediaStore.Images.Media.DATA
						}, null,null,null);
			// A null cursor or zero rows leaves mDirectoryMap null, so an empty gallery reaches
			// onReadDirectoryFail rather than success with an empty map.
			if (null!=cursor && cursor.getCount()>0) {
				Log.i(TAG, "--count="+cursor.getCount());
				mDirectoryMap = new HashMap<String, Directory>();
				
				// Indexes are looked up once, outside the loop, by the same column names the
				// projection asked for.
				int dirIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int thumbIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String dirName = cursor.getString(dirIndex);
					String thumbData = cursor.getString(thumbIndex);
					// Only the first row seen for a bucket sets its thumbnail; later rows only
					// raise the count. Example: rows in buckets A, A, B give A a count of 2 with
					// the first A row's path as thumbnail, and B a count of 1.
					if (mDirectoryMap.containsKey(dirName)) {
						Directory dir = mDirectoryMap.get(dirName);
						dir.setFileCount(dir.getFileCount()+1);
					}else {
						Directory dir = new Directory();
						dir.setFileCount(1);
						dir.setThumbURL(thumbData);
						// The bucket display name is stored as both path and name, so filePath is
						// not a filesystem path here.
						dir.setFilePath(dirName);
						dir.setPathName(dirName);
						mDirectoryMap.put(dirName, dir);
					}
					
					cursor.moveToNext();
				}
		}
		
		} catch (Exception e) {
			e.printStackTrace();
			// onPostExecute reports the failure, once and on the main thread.
			mDirectoryMap = null;
		}finally{
			// Closing in finally releases the cursor after a full loop and after an exception
			// alike.
			if (cursor!=null) {
				cursor.close();
			}
		}
		 
		return mDirectoryMap;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (result!=null) {
			if (mListener!=null) {
				mListener.onReadDirectorySuccess(result);
			}
		}else if (mListener!=null) {
			mListener.onReadDirectoryFail("--read error");
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	

}
