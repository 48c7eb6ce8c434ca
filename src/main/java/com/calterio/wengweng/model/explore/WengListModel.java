/*
 * Loads one of five weng feeds chosen by wengFlag. The name/id and lat/lng constructors select the
 * destination and nearby feeds, while the no-argument constructor gives the best feed.
 * buildLVWRequestTask maps the flag to its t value and that feed's parameters, adding next_start
 * on type 1. setBestListView caches the raw response, clears the list on type 0, and stores the
 * cursor, the destination's subscribed value and the ad block. It adds one WengListModelItem per
 * element of data.weng. nextStart and mMddId are written by parsing and read by the next build.
 */
package com.calterio.wengweng.model.explore;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.base.WengBaseResponseModel;
import com.calterio.wengweng.base.exception.WengException;
import com.calterio.wengweng.base.exception.WengExceptionHandler;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.model.weng.Weng;
import com.calterio.wengweng.utils.SaveCacheTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WengListModel extends WengBaseResponseModel {

	public static final String BEST_LIST_MODEL = "best_list_model";
	public static final String POI_LIST_MODEL = "poi_list_model";
	public static final String FRIENDS_LIST_MODEL = "friends_list_model";
	public static final String NEWEST_LIST_MODEL = "newest_list_model";
	public static final String COVER_LIST_MODEL = "cover_list_model";

	/**
	 * Cursor from the last parsed data object, sent as next_start on type 1; -1 before any parse.
	 */
	public long nextStart = -1;
	public long nextPage = -1;
	
	/**
	 * The cache key (getCacheKey) is the flag with the user and the destination, so users and
	 * destinations do not share an entry of that feed.
	 */
	private String wengFlag=BEST_LIST_MODEL;
	
	/**
	 * Passing -1 marks a lookup by name only, which the parse later fills in; constructors other
	 * than the name/id one leave it 0.
	 */
	private long mMddId;

	private String mMddName;

	private double mLat;

	private double mLng;

	/**
	 * Taken from data.mdd.subscribed; a response without mdd keeps the previous value.
	 */
	private int subscribed;
	public WengListModel() {

	}

	public WengListModel(String flag){
		wengFlag = flag;
	}
	
	/**
	 * A mddid of -1 asks for the destination by name alone.
	 */
	public WengListModel(String mddname,long mddid){
		mMddName =mddname;
		mMddId=mddid;
		wengFlag=NEWEST_LIST_MODEL;
	}
	public WengListModel(double lat,double lng){
		mLat =lat;
		mLng=lng;
		wengFlag=POI_LIST_MODEL;
	}
	
	public int getSubscribed() {
		return subscribed;
	}
	public void setSubscribed(int subscribed) {
		this.subscribed = subscribed;
	}
	public long getmMddId() {
		return mMddId;
	}
	public void setmMddId(long mMddId) {
		this.mMddId = mMddId;
	}

	public String getCacheKey() {
		// Example: newest_list_model, uid 42, id 10, name abc gives "newest_list_model_42_10_abc";
		// with default fields the tail is "_0_null".
		return new StringBuilder().append(wengFlag).append("_").append(WengApplication.getInstance().LOGIN_USER_INFO.mUid)
				.append("_").append(mMddId).append("_").append(mMddName).toString();
	}

	@Override
	public void buildLVWRequestTask(HttpDataTask request) {
		request.httpMethod = 1;
		request.params = new HashMap<String, String>();

		if (BEST_LIST_MODEL.equals(wengFlag)) {
			request.params.put("t", "get_explore");
		} else if (POI_LIST_MODEL.equals(wengFlag)) {
			request.params.put("t", "get_lbs_weng");
			// String.valueOf on the doubles, e.g. 31.2 becomes "31.2".
			request.params.put("lat", String.valueOf(mLat));
			request.params.put("lng", String.valueOf(mLng));
		} else if (FRIENDS_LIST_MODEL.equals(wengFlag)) {
			request.params.put("t", "get_friends_weng");
		} else if (NEWEST_LIST_MODEL.equals(wengFlag)) {
			request.params.put("t", "get_mdd_weng");
			// The id is left out while it is -1, and mddname is put in either way.
			if(mMddId!=-1)
			request.params.put("mddid", String.valueOf(mMddId));
			request.params.put("mddname", mMddName);
		} else if (COVER_LIST_MODEL.equals(wengFlag)) {
			// A flag matching none of the constants sends no t parameter.
			request.params.put("t", "get_cover");
		}

		// As in the other list models, only type 1 carries the cursor.
		if (request.requestType == 1) {
			request.params.put("next_start", String.valueOf(nextStart));
		}

		request.requestUrl = "https://m.travelnotes.example/ww5/get.php";

		CommonAuth.auth(request);

	}
	
	@Override
	public void parseLVWRequestTask(HttpDataTask request) {
		
		String jsonString = new String(request.data);
		
		setBestListView(request.requestType,jsonString);
		
	}
	
	@Override
	public boolean canLVWRequestNextPage() {
		return false;
	}
	
	/**
	 * 解析返回包
	 * @param requestType
	 * @param response
	 */
	public void setBestListView(int requestType, String response) {

		try {
			final JSONObject responseObject = new JSONObject(response);

			if (responseObject != null) {

				parseBaseResponse(responseObject);
				// The raw response is cached only after parseBaseResponse returns without
				// throwing.
				new SaveCacheTask(getCacheKey(), response).execute();
				if (requestType == 0) {
					modelItemList.clear();
				}

				JSONObject data = responseObject.optJSONObject("data");
				if(data!=null){
					
					// Missing keys give 0 from optLong.
					nextStart = data.optLong("next_start");
					nextPage = data.optLong("next_page");
					final JSONObject mdd = data.optJSONObject("mdd");
					if(mdd!=null){
						subscribed=mdd.optInt("subscribed");
					}
					final JSONArray wengArray = data.optJSONArray("weng");
					
					if (wengArray != null) {
						final int len = wengArray.length();
						
						for (int i = 0; i < len; i++) {
							final JSONObject wengObject = wengArray.optJSONObject(i);
							WengListModelItem wengitem = new WengListModelItem();
							// Gson errors are caught inside parseJson, so a bad element adds an
							// item with a null weng instead of ending the loop.
							wengitem.parseJson(wengObject);
							modelItemList.add(wengitem);
							// A destination asked for by name only (mMddId -1) takes the id of its
							// first non-null weng, which the next destination request sends.
							if (wengitem.weng != null && mMddId == -1) {
								mMddId = wengitem.weng.getMddid();
							}
						}

					}
					// Without an ad block, mAdvertisement keeps the values from an earlier
					// response.
					final JSONObject advertiseJson = data.optJSONObject("ad");
					if (advertiseJson != null) {
						mAdvertisement.parseJson(advertiseJson);
					}
				}
				

				

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}catch (WengException e) {
			// A WengException from parseBaseResponse is handed to WengExceptionHandler; other
			// errors are printed.
			WengExceptionHandler.exceptionHandler(e).handler();
		}catch (Exception e) {
			e.printStackTrace();
		}

		
	}


	public static class WengListModelItem extends ModelItem {
		
		public Weng weng;
		
		
		public boolean parseJson(JSONObject json) throws JSONException {
			boolean succeed = false;
			if (json != null) {
				try {
					weng = WengApplication.getInstance().gson.fromJson(json.toString(), Weng.class);
				} catch (Exception e) {
					weng = null;
				}
				

				succeed = true;
			}
			return succeed;
		}
	}

	 /**
	  * A single instance per model, overwritten field by field by each response that has an ad
	  * block.
	  */
	 public Advertisement mAdvertisement = new Advertisement(); 
	public static class Advertisement {
		 
		public int id = -1;
		public String title = "";
		public String description = "";
		public String run_interface = "";
		public int type = -1;
		public int show_type = -1;
		public int t_id = -1;
		public String url = "";
		public String urlpic = "";
		public String icon = "";
		public int show_del = -1;
		public int del = -1;

		/**
		 * Missing keys set the int fields to 0 rather than their -1 defaults, and the strings to
		 * empty.
		 */
		public boolean parseJson(JSONObject json) throws JSONException {
			boolean succeed = false;
			if (json != null) {
				id = json.optInt("id");
				title = json.optString("title");
				description = json.optString("description");
				run_interface = json.optString("run_interface");
				type = json.optInt("type");
				show_type = json.optInt("show_type");
				t_id = json.optInt("t_id");
				url = json.optString("url");
				urlpic = json.optString("urlpic");
				icon = json.optString("icon");
				show_del = json.optInt("show_del");
				del = json.optInt("del");

				succeed = true;
			}
			return succeed;
		}
	}
	
	
}
