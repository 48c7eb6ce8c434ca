/*
 * Loads the wengs posted under one topic, together with that topic's activity record.
 * buildLVWRequestTask sends the topic set through setTopic and, on a next-page load, the cursor
 * from the last response. setNewestActivityListView stores status, info and the cursors, and
 * replaces mActivityItem when the response carries an activity. It then groups the weng array into
 * two-column NewestActivityListModelItem rows, clearing the list first on a refresh.
 */
package com.calterio.wengweng.model;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.base.WengBaseResponseModel;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.model.weng.Weng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewestActivityModel extends WengBaseResponseModel {

	/**
	 * Paging cursors; -1 before any response, and 0 when the response omits a key.
	 */
	public long nextStart = -1, nextPage = -1;

	public static class NewestActivityListModelItem extends ModelItem {
		/**
		 * One row: the left weng comes from an even index and the right one from the odd index
		 * after it.
		 */
		public Weng wengLeft, wengRight;
	}

	/**
	 * The topic's activity record, filled field by field from the response's activity object.
	 */
	public class ActivityObject {
		public long id = -1;
		public String title = "";
		public String sub_title = "";
		public String description = "";
		public String stime = "";
		public String etime = "";
		public String topic = "";
		public String ukey = "";
		public String url = "";
		public String urlpic = "";
		public String ctime = "";
		public long uid = -1;
		public String banner_pic = "";
		/**
		 * Unlike the fields above, these two start as null, although parseJson sets both of them.
		 */
		public String i_etime;
		public String share_url;

		/**
		 * One entry of the activity's ext array.
		 */
		public class Ext {
			public String name = "";
			public int type = -1;
		}

		/**
		 * parseJson appends to this list, so each parse needs a fresh ActivityObject, which
		 * setNewestActivityListView provides.
		 */
		public List<Ext> extList = new ArrayList<Ext>();

		public boolean parseJson(JSONObject jsonObject) throws JSONException {
			if (jsonObject != null) {
				id = jsonObject.optLong("id");
				title = jsonObject.optString("title");
				sub_title = jsonObject.optString("sub_title");
				description = jsonObject.optString("description");
				stime = jsonObject.optString("stime");
				etime = jsonObject.optString("etime");
				topic = jsonObject.optString("topic");
				ukey = jsonObject.optString("ukey");
				url = jsonObject.optString("url");
				urlpic = jsonObject.optString("urlpic");
				ctime = jsonObject.optString("ctime");
				uid = jsonObject.optLong("uid");
				banner_pic = jsonObject.optString("banner_pic");
				share_url = jsonObject.optString("share_url");

				JSONArray extArray = jsonObject.optJSONArray("ext");
				if (extArray != null) {
					for (int i = 0; i < extArray.length(); i++) {
						// getJSONObject throws on a non-object entry. The JSONException leaves
						// this method and is caught in setNewestActivityListView, which ends that
						// whole parse, weng rows included.
						JSONObject extObject = extArray.getJSONObject(i);
						Ext ext = new Ext();
						ext.name = extObject.optString("name");
						ext.type = extObject.optInt("type");
						extList.add(ext);
					}
				}
				i_etime=jsonObject.optString("i_etime");
				return true;
			}
			return false;
		}
	}

	/**
	 * Topic sent with each request; set it before the first request is built.
	 */
	private String mTopic;
	/**
	 * The last activity parsed; a response without an activity keeps the previous one.
	 */
	private ActivityObject mActivityItem;

	public String getTopic() {
		return mTopic;
	}

	public void setTopic(String topic) {
		this.mTopic = topic;
	}

	public ActivityObject getActivityItem() {
		return mActivityItem;
	}

	public void setActivityItem(ActivityObject activityItem) {
		this.mActivityItem = activityItem;
	}

	@Override
	public void buildLVWRequestTask(HttpDataTask task) {
		// Registers this model as the task's canceler.
		task.canceler = this;

		task.httpMethod = 1;
		task.params = new HashMap<String, String>();
		task.params.put("t", "get_topic_weng");
		task.params.put("topic", mTopic);
		// requestType 1: load next page
		if (task.requestType == 1) {
			task.params.put("next_start", nextStart + "");
		}

		// Fixed identify value, the same as the "t" parameter.
		task.identify = "get_topic_weng";
		task.requestUrl = "https://m.travelapp.example/ww5/get.php";
		CommonAuth.auth(task);
	}

	@Override
	public void parseLVWRequestTask(HttpDataTask task) {
		String dataString = new String(task.data);
		setNewestActivityListView(task.requestType, dataString);
	}

	@Override
	public boolean canLVWRequestNextPage() {
		return false;
	}

	private void setNewestActivityListView(int requestType, String dataString) {
		try {
			JSONObject json = new JSONObject(dataString);
			if (json != null) {
				// Read directly rather than through parseBaseResponse.
				this.status = json.optInt("status");
				this.info = json.optString("info");
				// A refresh clears the rows; rows from a next-page load are appended.
				if (requestType == 0) {
					this.modelItemList.clear();
				}

				JSONObject data = json.optJSONObject("data");
				if (data != null) {
					this.nextStart = data.optLong("next_start");
					this.nextPage = data.optLong("next_page");
					JSONObject activityObject = data.optJSONObject("activity");
					if (activityObject != null) {
						mActivityItem = new ActivityObject();
						mActivityItem.parseJson(activityObject);
					}

					JSONArray wengArray = data.optJSONArray("weng");

					// wengs are grouped in pairs, one row per pair
					if (wengArray != null) {
						// Pairing restarts at index 0 for every response, so a page of odd size
						// ends in a half row even when more pages follow.
						final int len = wengArray.length();
						// An unpaired last entry gets a row of its own with no right weng. For
						// example, 7 wengs give 4 rows.
						for (int i = 0; i < (len + 1) / 2; i++) {
							JSONObject item_json_left = wengArray.optJSONObject(2 * i);
							JSONObject item_json_right = wengArray.optJSONObject(2 * i + 1);
							NewestActivityListModelItem newestActivityListModelItem = new NewestActivityListModelItem();
							newestActivityListModelItem.wengLeft = WengApplication.getInstance().gson.fromJson(item_json_left.toString(), Weng.class);
							// With an even count no row has a null right weng; for example, 6
							// wengs give 3 full rows.
							newestActivityListModelItem.wengRight = item_json_right == null ? null : WengApplication.getInstance().gson.fromJson(item_json_right.toString(), Weng.class);

							this.modelItemList.add(newestActivityListModelItem);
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
}
