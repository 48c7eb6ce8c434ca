/*
 * Downloads the list of online watermarks, caches the raw response and fills a map supplied by the
 * caller once each watermark's cover image has loaded. request stores the context and target map
 * on the singleton, then sends an authenticated get_watermark task. onRequestSuccess passes the
 * body to setWatermarkListView, which saves it with SaveCacheTask, parses each item into a
 * WengFilterModel and asks setIconBitmap to load its cover. The map is filled later from
 * image-loader callbacks, so it may still be incomplete when onRequestSuccess returns.
 */
package com.calterio.wengweng.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.util.StringUtils;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.base.SimpleDataRequestObserver;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.utils.SaveCacheTask;
import com.calterio.wengweng.widget.imagefilter.WengFilterModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWaterMarkAPI extends SimpleDataRequestObserver {

	// requests
	private Context mContext;
	/**
	 * Target map keyed by the MD5 of each cover url; image-loader callbacks write to it, so it
	 * grows after parsing has ended.
	 */
	private HashMap<String, WengFilterModel> mWaterMarkMap;

	private static final String TAG = GetWaterMarkAPI.class.getSimpleName();
	// response
	public int ret;
	public String info;
	/**
	 * Starts at -1; each parsed page overwrites this value, and a missing key sets it to 0 through
	 * optLong.
	 */
	public long nextStart = -1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public long nextPage = -1;

	private static GetWaterMarkAPI instance;
	/**
	 * Cache key for the raw watermark JSON; because setWatermarkListView is public and takes the
	 * raw content, a cached copy can be passed to it in the same way.
	 */
	public static final String FILTER_CONFIGER_MODEL = "filter_config_model";

	private GetWaterMarkAPI() {
	}

	public synchronized static GetWaterMarkAPI getInstance() {
		if (instance == null) {
			instance = new GetWaterMarkAPI();
		}

		return instance;
	}

	public void request(Context context, HashMap<String, WengFilterModel> waterMarkMap) {

		mContext = context;
		mWaterMarkMap = waterMarkMap;

		HttpDataTask httpDataTask = new HttpDataTask();
		httpDataTask.canceler = this;
		httpDataTask.httpMethod = 1;
		httpDataTask.params = new HashMap<String, String>();
		httpDataTask.params.put("t", "get_watermark");
		// next_start is added only when the task's requestType equals 1, using the value kept from
		// the last parsed page.
		if (httpDataTask.requestType == 1) {
			httpDataTask.params.put("next_start", "" + nextStart);
		}
		httpDataTask.requestUrl = "https://api.example/ww5/get.php";

		CommonAuth.auth(httpDataTask);

		DataObserver.getInstance().addRequestObserver(this, httpDataTask.index);
		WengApplication.getInstance().WengHttpProvider.request(httpDataTask);
	}

	@Override
	public void onRequestFailed(DataTask dataTask) {
		super.onRequestFailed(dataTask);
		Log.d("devtag", "Camera WaterMark Get Error!");
	}

	@Override
	public void onRequestSuccess(DataTask dataTask) {
		super.onRequestSuccess(dataTask);
		HttpDataTask htask = (HttpDataTask) dataTask;

		String content = new String(htask.data);

		setWatermarkListView(dataTask.requestType, content);

	}

	public void setWatermarkListView(int requestType, String content) {
		try {
			// 异步保存水印json数据
			new SaveCacheTask(FILTER_CONFIGER_MODEL, content).execute();

			JSONObject json = new JSONObject(content);

			if (json != null) {
				ret = json.optInt("status");
				info = json.optString("info");

				JSONObject dataObject = json.optJSONObject("data");

				if (dataObject != null) {
					nextStart = dataObject.optLong("next_start");
					nextPage = dataObject.optLong("next_page");
					// The watermark array is nested in the outer data object, also under the key
					// data.
					JSONArray waterMarkArray = dataObject.optJSONArray("data");
					if (waterMarkArray != null) {
						int count = waterMarkArray.length();

						for (int i = 0; i < count; i++) {
							JSONObject itemObject = waterMarkArray.optJSONObject(i);

							WengFilterModel item = WengApplication.getInstance().gson.fromJson(itemObject.toString(),
											WengFilterModel.class);
							// Every server item is marked as not local and given category 1,
							// overwriting whatever the JSON supplied.
							item.isLocal = false;
							item.category = 1;

							// Items are never added to the map here; only a successful cover load
							// adds them, so an item with an empty cover or a failed load never
							// reaches the map.
							setIconBitmap(item);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setIconBitmap(final WengFilterModel filterModel) {
		if (!TextUtils.isEmpty(filterModel.cover)) {
			imageLoader.loadImage(filterModel.cover, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					filterModel.iconBitmap = loadedImage;
					// savePath points at the image loader's disk-cache file for this url, looked
					// up once loading has completed.
					filterModel.savePath = ImageLoader.getInstance().getDiskCache().get(imageUri).toString();
					// Because the key is the MD5 of the url, two items that share a cover url
					// overwrite each other, and the later load wins.
					mWaterMarkMap.put(StringUtils.md5(imageUri), filterModel);
				}
			});
		}
	}

}
