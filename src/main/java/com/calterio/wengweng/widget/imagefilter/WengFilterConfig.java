/*
 * Holds the process-wide catalogue of local filters and watermarks as two maps, each keyed by the
 * md5 of an entry's name. initLocal() must come first: it keeps the context and fills both maps on
 * two background tasks from WengShaderModel's arrays. initRequest() then passes the watermark map
 * to GetWaterMarkAPI. clean() empties and drops both maps and the singleton, so a later
 * getInstance() starts over with new empty maps.
 */
package com.calterio.wengweng.widget.imagefilter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.fo.export.util.StringUtils;
import com.calterio.wengweng.api.GetWaterMarkAPI;

import java.util.HashMap;

public class WengFilterConfig {

	private static WengFilterConfig instance;

	private HashMap<String, WengFilterModel> mWaterFilterMap = new HashMap<String, WengFilterModel>();
	private HashMap<String, WengFilterModel> mShaderFilterMap = new HashMap<String, WengFilterModel>();
	public static final int CATEGORY_SHADER = 0;
	public static final int CATEGORY_WATERMARK = 1;
	private Context mContext;

	private WengFilterConfig() {

	}

	public static synchronized WengFilterConfig getInstance() {
		if (instance == null) {
			instance = new WengFilterConfig();
		}

		return instance;
	}

	private void init(Context context, Resources res){
	}
	
	/**
	 * Returns at once while the maps fill asynchronously, so readers right after this call may see
	 * them empty or partly filled.
	 */
	public void initLocal(Context context, Resources res) {
		mContext = context;
		new InitTask(res,CATEGORY_WATERMARK).execute();
		new InitTask(res,CATEGORY_SHADER).execute();
	}

	class InitTask extends AsyncTask<Void, Void, Void> {

		private Resources mResources;
		private int mCategory;

		public InitTask(Resources res, int category) {
			mResources = res;
			mCategory = category;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (mCategory == CATEGORY_SHADER) {
				initLocalShader(mResources);
			} else if(CATEGORY_WATERMARK == mCategory){
			    initLocalWater(mResources);
			}

			return null;
		}
	}
	
	/**
	 * Does nothing until initLocal() has stored a context, or after clean() has nulled the map.
	 */
	public void initRequest(){
		if(mContext == null){
			return;
		}
		if(mWaterFilterMap == null){
			return;
		}
		GetWaterMarkAPI.getInstance().request(mContext, mWaterFilterMap);
	}

	/**
	 * Watermark entries get priority and id i*10000, so index 2 gets 20000. Each is keyed by the
	 * md5 of its display name, copied into cover. Entry 0 has resource id 0, so its icon is left
	 * null rather than decoded.
	 */
	private void initLocalWater(Resources res) {
		// The map in hand is filled even if clean() drops the field meanwhile.
		HashMap<String, WengFilterModel> map = mWaterFilterMap;
		for (int i = 0; map != null && i < WengShaderModel.WATER_NAMES.length; i++) {
			WengFilterModel model = new WengFilterModel();
			model.name = WengShaderModel.WATER_NAMES[i];
			model.resId = WengShaderModel.WATER_RES[i];
			model.icon = null;
			model.cover = WengShaderModel.WATER_NAMES[i];
			model.priority = i * 10000;
			model.id = model.priority;
			model.isLocal = true;
			model.category =CATEGORY_WATERMARK; 
			if (i == 0) {
				model.iconBitmap = null;
			} else {
				model.iconBitmap = BitmapFactory.decodeResource(res, model.resId);
			}

			map.put(StringUtils.md5(model.cover), model);
		}
	}
	/**
	 * Shader entries use their index as both priority and id and are keyed by the md5 of the class
	 * name, e.g. md5("Hefe") for index 5.
	 */
	private void initLocalShader(Resources res) {
		HashMap<String, WengFilterModel> map = mShaderFilterMap;
		for (int i = 0; map != null && i < WengShaderModel.FILTER_INDEX_TOTAL; i++) {
			WengFilterModel model = new WengFilterModel();
			model.shaderClassName = WengShaderModel.FILTER_CLASS[i];
			model.name = WengShaderModel.FILTER_NAMES[i];
			model.resId = WengShaderModel.FILTER_RES[i];
			model.priority = i;
			model.id = i;
			model.isLocal = true;
			model.category = CATEGORY_SHADER;
			model.iconBitmap = BitmapFactory.decodeResource(res, model.resId);

			map.put(StringUtils.md5(model.shaderClassName), model);
		}
	}

	public HashMap<String, WengFilterModel> getWaterFilterMap() {
		return mWaterFilterMap;
	}

	public HashMap<String, WengFilterModel> getShaderFilterMap() {
		return mShaderFilterMap;
	}

	public void clean() {
		instance = null;
		if (mWaterFilterMap != null) {
			mWaterFilterMap.clear();
		}
		mWaterFilterMap = null;
		if(mShaderFilterMap !=null){
			mShaderFilterMap.clear();
		}
		mShaderFilterMap = null;
		System.gc();
	}

}
