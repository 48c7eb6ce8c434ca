/*
 * Loads the collection list page by page and groups its entries by parent destination.
 * buildLVWRequestTask fills the task: requestType 0 restarts from the beginning and 1 continues
 * from mStart. parseLVWRequestTask passes the reply to setCollectionListView. That method caches
 * the raw text under a per-user key and merges the parsed entries into modelItemList as
 * CollectionListModelItemAfterSort groups.
 */
package com.calterio.wengweng.model.setting;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.base.WengBaseResponseModel;
import com.calterio.wengweng.base.exception.WengException;
import com.calterio.wengweng.base.exception.WengExceptionHandler;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.utils.SaveCacheTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionListModel extends WengBaseResponseModel {
	public static final String COLLECTION_MODEL = "colletion_model";
	
	/**
	 * Reported item count from the last reply; it stays -1 until a reply carrying a data object is
	 * parsed here.
	 */
	public int total = -1;
	/**
	 * Offset of the next page, counted in raw collection entries rather than in groups.
	 */
	public int mStart;
	private static final int FETCH_NUM = 20;

	@Override
	public boolean canLVWRequestNextPage() {
		return false;
	}

	@Override
	public void buildLVWRequestTask(HttpDataTask task) {
		task.httpMethod = 1;
		task.params = new HashMap<String, String>();
		task.params.put("t", "get_collection");
		// A first-page request resets the offset and sends no start value. Any requestType other
		// than 0 or 1 sends neither num nor start.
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
		setCollectionListView(task.requestType, new String(task.data));
	}

	public void setCollectionListView(int type, String jsonText) {
		try {

			JSONObject jsonData = new JSONObject(jsonText);
			if (jsonData != null) {

				parseBaseResponse(jsonData);

				// The raw reply is cached only after parseBaseResponse has returned, so a reply
				// that makes it throw is not written to the cache.
				new SaveCacheTask(getCacheKey(), jsonText).execute();

				// Only a first-page reply clears the old groups; a next-page reply merges into the
				// groups already built.
				if (type == 0) {
					modelItemList.clear();
				}

				JSONObject dataObj = jsonData.optJSONObject("data");
				if (dataObj != null) {

					total = dataObj.optInt("total");
					JSONArray collectionArray = dataObj.optJSONArray("data");
					if (collectionArray != null) {
						int l = collectionArray.length();
						JSONObject collectionObject = null;
						CollectionListModelItem colItem = null;
						for (int i = 0; i < l; i++) {
							collectionObject = collectionArray
									.optJSONObject(i);
							colItem = new CollectionListModelItem();
							colItem.parseJson(collectionObject);
							// group items by their parent destination
							int j;
							// Linear search for a group with the same pmddid. Every element is
							// cast to CollectionListModelItemAfterSort, so the list must hold
							// nothing else. Entries with pmddid 5, 7, 5 yield two groups: group 5
							// holds two entries and group 7 holds one.
							for(j = 0; j<modelItemList.size();j++) {
								CollectionListModelItemAfterSort colItemAfterSort = (CollectionListModelItemAfterSort) modelItemList.get(j);
								if(colItemAfterSort.pmddid == colItem.pmddid) {
									colItemAfterSort.mddCollectionList.add(colItem);
									break;
								}
							}
							// Reaching the end of the list means no group matched, so a new group
							// carrying this entry's pmddid and pmddname is appended.
							if(j == modelItemList.size()) {
								CollectionListModelItemAfterSort colItemAfterSort = new CollectionListModelItemAfterSort();
								colItemAfterSort.pmddid = colItem.pmddid;
								colItemAfterSort.pmddname = colItem.pmddname;
								colItemAfterSort.mddCollectionList.add(colItem);
								modelItemList.add(colItemAfterSort);
							}
						}
						// Advances by the number of raw entries: 20 entries that fall into 3
						// groups still move mStart by 20.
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
		// Keyed by the logged-in user's uid, so cached lists of different accounts stay apart.
		return COLLECTION_MODEL+"_"+WengApplication.getInstance().LOGIN_USER_INFO.mUid;
	}

	/**
	 * One collected entry. It is not a ModelItem itself and reaches modelItemList only inside a
	 * group.
	 */
	public static class CollectionListModelItem {
		public long wengid;
		public long pmddid;
		public String ctime;
		public String pmddname;
		public int total;
		public String url;

		public boolean parseJson(JSONObject jsonData) throws JSONException {
			boolean success = false;
			if (jsonData != null) {
				wengid = jsonData.optLong("wengid");
				pmddid = jsonData.optLong("pmddid");
				ctime = jsonData.optString("ctime");
				pmddname = jsonData.optString("pmddname");
				total = jsonData.optInt("total");
				url = jsonData.optString("url");

				success = true;
			}
			return success;
		}
	}
	
	public static class CollectionListModelItemAfterSort extends ModelItem {
		public long pmddid;
		public String pmddname;
		public List<CollectionListModelItem> mddCollectionList = new ArrayList<CollectionListModelItem>();
	}

}
