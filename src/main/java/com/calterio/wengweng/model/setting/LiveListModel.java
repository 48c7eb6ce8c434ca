/*
 * Loads a paged list of destination entries from the get_sub_mdds call, with one flat item per
 * entry. Paging follows the same rules as the collection list: requestType 0 resets mStart and
 * omits start, requestType 1 sends start=mStart, and both ask for 20 entries. setLiveListView
 * caches the raw reply through DiskCacheManager, clears the list only on a first-page reply, and
 * appends one LiveListModelItem per element.
 */
package com.calterio.wengweng.model.setting;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.base.WengBaseResponseModel;
import com.calterio.wengweng.base.exception.WengException;
import com.calterio.wengweng.base.exception.WengExceptionHandler;
import com.calterio.wengweng.common.DiskCacheManager;
import com.calterio.wengweng.common.authorize.CommonAuth;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveListModel extends WengBaseResponseModel {
	public static final String LIVE_LIST = "live_list";
	/**
	 * Stays -1 until a reply carrying a data object is parsed here.
	 */
	public int total = -1;
	public int mStart;
	private static final int FETCH_NUM = 20;
	
	@Override
	public boolean canLVWRequestNextPage() {
		return false;
	}

	@Override
	public void buildLVWRequestTask(HttpDataTask task) {
		task.httpMethod = 1;
		task.params = new HashMap<String,String>();
		task.params.put("t", "get_sub_mdds");
		if (task.requestType == 0) {
			mStart = 0;
			task.params.put("num", FETCH_NUM + "");
		} else if (task.requestType == 1) {
			task.params.put("start", mStart + "");
			task.params.put("num", FETCH_NUM + "");
		}
		
		task.requestUrl ="https://m.mafengwo.cn/ww5/get.php";
		CommonAuth.auth(task);
	}

	@Override
	public void parseLVWRequestTask(HttpDataTask task) {
		setLiveListView(task.requestType, new String(task.data));
	}

	public void setLiveListView(int type, String jsonText) {
		try {

			JSONObject jsonData = new JSONObject(jsonText);
			if (jsonData != null) {

				parseBaseResponse(jsonData);

				// Written after parseBaseResponse, so a reply that makes it throw is not cached.
				// The key is tied to the logged-in user.
				DiskCacheManager.getInstance().edit(getCacheKey(), jsonText);

				if (type == 0) {
					modelItemList.clear();
				}

				JSONObject dataObj = jsonData.optJSONObject("data");
				if (dataObj != null) {

					total = dataObj.optInt("total");
					JSONArray mddArray = dataObj.optJSONArray("data");
					if (mddArray != null) {
						int l = mddArray.length();
						JSONObject mddObject = null;
						LiveListModelItem mddItem = null;
						// optJSONObject yields null for a non-object element. parseJson then
						// returns false, but the default item is still added.
						for (int i = 0; i < l; i++) {
							mddObject = mddArray.optJSONObject(i);
							mddItem = new LiveListModelItem();
							mddItem.parseJson(mddObject);
							modelItemList.add(mddItem);
						}
						// The offset grows by the element count, so after two 20-item pages mStart
						// is 40.
						mStart += l;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WengException e) {
			WengExceptionHandler.exceptionHandler(e).handler();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getCacheKey() {
		return LIVE_LIST+"_"+WengApplication.getInstance().LOGIN_USER_INFO.mUid;
	}

	public static class LiveListModelItem extends ModelItem {
		public int mddid;
		public int unread;
		public int num;
		public String ctime;
		public String mtime;
		public String mddname;
		public int pmddid;
		public String pmddname;

		/**
		 * Missing keys become 0 or an empty string through optInt and optString. A null object
		 * leaves every field at its default and returns false.
		 */
		public boolean parseJson(JSONObject jsonData) throws JSONException {
			boolean success = false;
			if (jsonData != null) {

				mddid = jsonData.optInt("mddid");
				unread = jsonData.optInt("unread");
				num = jsonData.optInt("num");
				ctime = jsonData.optString("ctime");
				mtime = jsonData.optString("mtime");
				mddname = jsonData.optString("mddname");
				pmddid = jsonData.optInt("pmddid");
				pmddname = jsonData.optString("pmddname");

				success = true;
			}
			return success;
		}
	}
}
