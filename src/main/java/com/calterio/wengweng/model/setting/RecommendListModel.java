/*
 * Declares a recommendation list model and its item type. The request hook leaves the task
 * untouched and the parse hook reads nothing, so nothing in this file fills modelItemList.
 */
package com.calterio.wengweng.model.setting;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.base.WengBaseResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendListModel extends WengBaseResponseModel{
	public int total = -1;
	public int mStart;
	private static final int FETCH_NUM = 20;
	
	@Override
	public boolean canLVWRequestNextPage() {
		return false;
	}

	@Override
	public void buildLVWRequestTask(HttpDataTask task) {
		
	}

	@Override
	public void parseLVWRequestTask(HttpDataTask task) {
		
	}
	
	public static class RecommendListModelItem extends  ModelItem {
		public int id;
		public String name;
		public String icon;
		public String description;
		public String download_address;
		public int seq;
		public int source;
		public String app_name;

		/**
		 * Fills every field from the object, with optInt and optString giving 0 or an empty string
		 * for missing keys. It returns false, leaving the fields unset, only for a null object.
		 */
		public boolean parseJson(JSONObject jsonData) throws JSONException {
			boolean success = false;
			if (jsonData != null) {
				id = jsonData.optInt("id");
				name = jsonData.optString("name");
				icon = jsonData.optString("icon");
				description = jsonData.optString("description");
				download_address=jsonData.optString("download_address");
				seq=jsonData.optInt("seq");
				source=jsonData.optInt("source");
				app_name=jsonData.optString("app_name");
				success = true;
			}
			return success;
		}
		
	}

}
