/*
 * Builds and parses a paged point-of-interest search. The constructor's flag picks either a
 * category type code or a keyword query. buildLVWRequestTask puts that, the coordinates and the
 * paging fields into the HTTP task, and parseLVWRequestTask passes the response body to
 * setPoiListView. That method caches the raw response under a key made of the flag and the
 * logged-in user's id, fills modelItemList with SearchPoiItem entries and raises mStart by the
 * number parsed, so the next type 1 request continues from there.
 */
package com.calterio.wengweng.model;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.base.WengBaseResponseModel;
import com.calterio.wengweng.base.exception.WengException;
import com.calterio.wengweng.base.exception.WengExceptionHandler;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.utils.SaveCacheTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPoiListModel extends WengBaseResponseModel {
	
	public static final String GET_ALL = "get_all";
	public static final String GET_SCENE = "get_scene";
	
	public static final String GET_SLEEP ="get_sleep";
	public static final String GET_EAT ="get_eat";
	public static final String GET_SHOPPING ="get_shopping";
	public static final String GET_ENTERTAINMENT ="get_entertainment";
	public static final String GET_TRAFFIC ="get_traffic";
	public static final String GET_BY_KEY= "get_by_key";
	

	/**
	 * The constructor's flag: it selects the type or q parameter and is the first part of the
	 * cache key.
	 */
	private  String mPoiSort;
	private static final int FETCH_NUM=20;
	/**
	 * Offset of the next page: set to 0 by a type 0 build and raised by each parsed page's item
	 * count, e.g. 20 after one full page and 40 after two.
	 */
	public  int mStart ;
	private String searchKey;
	public static final String PRE_LATITUDE = "latitude";
	public static final String PRE_LONGITUDE = "longitude";
	/**
	 * Server-reported total, -1 until a response with a data object is parsed; a data object
	 * without total gives 0 through optInt.
	 */
	public int total = -1;

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public String getSearchKey() {
		return searchKey;
	}
	
	private String mLat ;

	public void setLat(String lat) {
		this.mLat = lat;
	}

	public String getLat() {
		return mLat;
	}

	private String mLng ;

	public void setLng(String lng) {
		this.mLng = lng;
	}

	public String getLng() {
		return mLng;
	}
	
	public SearchPoiListModel(String flag){
		mPoiSort=flag;

	}
	@Override
	public void buildLVWRequestTask(HttpDataTask request) {
		request.httpMethod = 1;
		request.params = new HashMap<String, String>();
		request.params.put("t", "get_poi");
		// Each category flag sends its own type code, with -1 for GET_ALL.
		if(GET_ALL.equals(mPoiSort)){
			request.params.put("type", "-1");
		}else if(GET_SCENE.equals(mPoiSort)){
			request.params.put("type", "3");
		}else if(GET_SLEEP.equals(mPoiSort)){
			request.params.put("type", "2");
		}else if(GET_EAT.equals(mPoiSort)){
			request.params.put("type", "1");
		}else if(GET_SHOPPING.equals(mPoiSort)){
			request.params.put("type", "4");
		}else if(GET_ENTERTAINMENT.equals(mPoiSort)){
			request.params.put("type", "5");
		}else if(GET_TRAFFIC.equals(mPoiSort)){
			request.params.put("type", "6");
		}else if(GET_BY_KEY.equals(mPoiSort)){
			// The keyword search sends q instead of type; a flag matching none of the constants
			// sends neither.
			request.params.put("q", getSearchKey());
			
		}
		
		// Coordinates are sent for every flag, so setLng and setLat should be called before
		// building; otherwise null values go into the map.
		request.params.put("lng", getLng());
		request.params.put("lat", getLat());
		
		// Type 0 starts over with offset 0 and no start parameter, type 1 sends the current
		// offset, and any other type sends neither start nor num.
		if (request.requestType == 0) {
			mStart = 0;
			request.params.put("num", String.valueOf(FETCH_NUM));
		} else {
			if (request.requestType == 1) {
				request.params.put("start", mStart+"");
				request.params.put("num", String.valueOf(FETCH_NUM));
			}
		}

		request.requestUrl = "https://m.travelnotes.example/ww5/get.php";

		CommonAuth.auth(request);

	}
	
	@Override
	public void parseLVWRequestTask(HttpDataTask request) {
		// The body is decoded with the platform default charset.
		String jsonString = new String(request.data);
		setPoiListView(request.requestType,jsonString);
		
	
		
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
	public void setPoiListView(int requestType, String response) {

		try {
			final JSONObject responseObject = new JSONObject(response);

			if (responseObject != null) {

				parseBaseResponse(responseObject);
				// If parseBaseResponse throws, execution leaves before this line, so that response
				// is neither cached nor added to the list.
				new SaveCacheTask(getCacheKey(), response).execute();
				// Request type 0 replaces the list, and any other type appends to it.
				if (requestType == 0) {
					modelItemList.clear();
				}

				JSONObject data = responseObject.optJSONObject("data");
				if(data!=null){
					total =data.optInt("total");
					final JSONArray poiArray = data.optJSONArray("pois");

					if (poiArray != null) {
						final int len = poiArray.length();

						for (int i = 0; i < len; i++) {
							final JSONObject poiObject = poiArray.optJSONObject(i);
							SearchPoiItem poiItem = new SearchPoiItem();
							// A null element makes parseJson return false without filling
							// anything, but the item with its default fields is still added.
							poiItem.parseJson(poiObject);
							modelItemList.add(poiItem);
						}
						// The offset moves by the array length, including elements that were null.
						mStart += len;
					}
				}
				
			}

		} catch (JSONException e) {
			// Malformed JSON and other exceptions are only printed; items already added before the
			// throw stay in the list.
			e.printStackTrace();
		}catch (WengException e) {
			WengExceptionHandler.exceptionHandler(e).handler();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getCacheKey(){
		StringBuilder sb = new StringBuilder();
		// Example: flag get_eat and uid 42 give "get_eat_42".
		sb.append(mPoiSort).append("_").append(WengApplication.getInstance().LOGIN_USER_INFO.mUid);
		return sb.toString();
	}

	public static class SearchPoiItem extends ModelItem {
		public long id = -1;
		public String name;
		public double lat = -1;
		public double lng = -1;
		public int num;
		public int type = -1;
		public String json;


		public boolean parseJson(JSONObject json) throws JSONException {
			boolean succeed = false;
			if (json != null) {
				// Missing keys replace the -1 defaults with 0 from optLong and optInt, and with
				// NaN from optDouble; num is never set here and stays 0.
				id = json.optLong("id");
				name = json.optString("name");
				// Holds the element's nested "json" value as a string, empty if absent.
				this.json = json.optString("json");
				lat = json.optDouble("lat");
				lng = json.optDouble("lng");
				type = json.optInt("type");

				succeed = true;
			}
			return succeed;
		}
	}
}
