/*
 * Loads every image in one bucket, named by the first execute argument, into a list of Thumbnail
 * objects on a background thread, newest DATE_TAKEN first. For each image row, doInBackground
 * copies the original's columns, then getThumbInfo queries the thumbnails table by image id and,
 * when a row exists, copies its id, path, kind and size into the same object. onPostExecute passes
 * the returned list to onReadThumbSuccess whatever it holds, including null. On an exception,
 * onReadThumbFail runs from the worker thread and the list built so far is still returned, so the
 * success callback follows.
 */
package com.calterio.app.pickmultyimg.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.calterio.app.pickmultyimg.model.Thumbnail;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体数据库缩略图查询异步线程
 */
public class MediaThumbAsyncTask extends AsyncTask<String, Integer, Object>{

	public static final String TAG = "MediaStoreAsyncTask";
	private Context mContext;
	private MediaThumbListener mListener;
	/**
	 * Null until the image cursor opens; a blank bucket name or a null cursor leaves it null, and
	 * that null reaches onReadThumbSuccess.
	 */
	private List<Thumbnail> mThumbList;
	
	public MediaThumbAsyncTask(Context context) {
		this.mContext = context;
	}
	
	public MediaThumbAsyncTask(Context context,MediaThumbListener listener) {
		this.mContext = context;
		this.mListener = listener;
	}
	
	@Override
	protected Object doInBackground(String... params) {
		// Precondition: execute must get at least one argument, since params[0] is read here
		// before the try.
		Log.i(TAG, "--params[0]="+params[0]);
		Cursor cursor = null;
		try {
			String bucketName = params[0];
			// A null or empty bucket name returns null at once; finally still runs, with cursor
			// still null.
			if (bucketName==null||bucketName.equals("")) {
				return null;
			}
			String[] contentProjection = new String[]{
				MediaStore.Images.Media._ID,//_id
				MediaStore.Images.Media.DATA,//_data
				MediaStore.Images.Media.DISPLAY_NAME,//_display_name
				MediaStore.Images.Media.TITLE,//title
				MediaStore.Images.Media.LATITUDE,//latitude
				MediaStore.Images.Media.LONGITUDE,//longitude
				MediaStore.Images.Media.DATE_ADDED,//date_added
				MediaStore.Images.Media.DATE_MODIFIED,//date_modified
				MediaStore.Images.Media.DESCRIPTION//description
			};
			
			// The bucket name is bound as a selection argument, so names containing quotes need no
			// escaping.
			String contentWhere = MediaStore.Images.Media.BUCKET_DISPLAY_NAME+" = ?";
			String[] contentQuery = new String[]{bucketName};
			Uri thumbUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
			String[] thumbProjection = new String[]{
				MediaStore.Images.Thumbnails._ID,//_id
				MediaStore.Images.Thumbnails.DATA,//_data
				MediaStore.Images.Thumbnails.KIND,//kind
				MediaStore.Images.Thumbnails.WIDTH,//width
				MediaStore.Images.Thumbnails.HEIGHT//height
			};
			// The placeholder is filled per image with that image's _id.
			String thumbWhere = MediaStore.Images.Thumbnails.IMAGE_ID+" =?";
			
			cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
					contentProjection,
					contentWhere,
					contentQuery,MediaStore.Images.Media.DATE_TAKEN+" desc");
			
			if (null!=cursor) {
				int count = 0;
				int dateCount = 0;
				mThumbList = new ArrayList<Thumbnail>();
				// Indexes follow the projection order above, so reordering contentProjection
				// requires changing these lines too.
				int contentIdIndex = cursor.getColumnIndex(contentProjection[0]);
				int contentDataIndex = cursor.getColumnIndex(contentProjection[1]);				
				int contentNameIndex = cursor.getColumnIndex(contentProjection[2]);
				int contentTitleIndex = cursor.getColumnIndex(contentProjection[3]);
				int contentLatIndex = cursor.getColumnIndex(contentProjection[4]);
				int contentLonIndex = cursor.getColumnIndex(contentProjection[5]);
				int contentAddedIndex = cursor.getColumnIndex(contentProjection[6]);
				int contentModifiIndex = cursor.getColumnIndex(contentProjection[7]);
				int contentDesIndex = cursor.getColumnIndex(contentProjection[8]);				
			
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Thumbnail mThumb = new Thumbnail();
					
					int id = cursor.getInt(contentIdIndex);
					mThumb.setOriginalData(cursor.getString(contentDataIndex));
					mThumb.setOriginalName(cursor.getString(contentNameIndex));
					mThumb.setOriginalTitle(cursor.getString(contentTitleIndex));
					mThumb.setOriginalLat(cursor.getDouble(contentLatIndex));
					mThumb.setOriginalLon(cursor.getDouble(contentLonIndex));
					mThumb.setOriginalAdded(cursor.getLong(contentAddedIndex));
					mThumb.setOriginalModified(cursor.getLong(contentModifiIndex));
					mThumb.setOriginalDes(cursor.getString(contentDesIndex));
					
					//查询缩略图表内是否有这个id的缩略图，
					String[] thumbQuery = new String[]{id+""};
					if (id!=-1) {
						// One extra query per image, so a bucket of N images costs N+1 queries.
						getThumbInfo(thumbUri,thumbProjection,thumbWhere,mThumb,thumbQuery);	
					}
					
					// Each image is added whether or not a thumbnail row was found; without one,
					// its thumb fields keep their defaults of null strings and zero ints.
					mThumbList.add(mThumb);

					cursor.moveToNext();
				}
				Log.i(TAG, "--cache from thumbnail count="+count+"  not from thumbnail count="+dateCount);	
			}
			
		} catch (Exception e) {
			Log.i(TAG, "--read thumb fail");
			e.printStackTrace();
			// This callback runs on the worker thread, not the main thread, and onReadThumbSuccess
			// still follows with the partial list.
			if (mListener!=null) {
				mListener.onReadThumbFail("--read thumb fail");
			}
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		return mThumbList;
	}
	
	/**
	 * 获取缩略图信息
	 * @param thumbUri 缩略图查询Uri
	 * @param thumbProjection 缩略图查询列
	 * @param thumbWhere 缩略图查询条件
	 * @param thumbQuery 缩略图查询内容条件
	 */
	public void getThumbInfo(Uri thumbUri,String[] thumbProjection,String thumbWhere,Thumbnail mThumb,String[] thumbQuery){
		// Only the first row of the result is copied; with no sort order given, which thumbnail
		// that is, when several exist for one image, is up to the provider.
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(thumbUri, thumbProjection, thumbWhere, thumbQuery, null);
			if (cursor!=null&&cursor.getCount()>0) {
				//将缩略图的属性复制到实体中
				cursor.moveToFirst();
				
				int thumbId = cursor.getColumnIndex(thumbProjection[0]);
				int thumbData = cursor.getColumnIndex(thumbProjection[1]);
				int thumbKind = cursor.getColumnIndex(thumbProjection[2]);
				int thumbWidth = cursor.getColumnIndex(thumbProjection[3]);
				int thumbHeight = cursor.getColumnIndex(thumbProjection[4]);
				
				mThumb.setThumbId(cursor.getInt(thumbId)+"");
				mThumb.setThumbData(cursor.getString(thumbData));
				mThumb.setThumbKind(cursor.getInt(thumbKind));
				mThumb.setThumbWidth(cursor.getInt(thumbWidth));
				mThumb.setThumbHeight(cursor.getInt(thumbHeight));
			}
		} catch (Exception e) {
			// Errors here are only printed, so that image keeps empty thumb fields and the outer
			// loop continues with the next row.
			e.printStackTrace();
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Called even when result is null, so the listener must handle a null list.
		if (mListener!=null) {
			mListener.onReadThumbSuccess(result);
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
