/*
 * Requests the get_subs list and turns it into Mdd items. buildLVWRequestTask fills the HTTP task
 * and adds the server-given next_start on a type 1 request. parseLVWRequestTask hands the body to
 * setMddListView. That method caches the raw response per user, clears the list on a type 0
 * response and stores next_start and next_page for the following request. It then adds one
 * MddListModelItem per element of data.data, each built by Gson from the element's JSON.
 */
package com.calterio.wengweng.model.explore;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.base.WengBaseResponseModel;
import com.calterio.wengweng.base.exception.WengException;
import com.calterio.wengweng.base.exception.WengExceptionHandler;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.model.Mdd;
import com.calterio.wengweng.utils.SaveCacheTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MddListModel extends WengBaseResponseModel {
	
	public static final String MDD_LIST_MODEL = "mdd_list_model";

	/**
	 * -1 until a response with a data object is parsed, so a type 1 request before that sends
	 * "-1".
	 */
	public long nextStart = -1;
	public long nextPage = -1;
	

	@Override
	public void buildLVWRequestTask(HttpDataTask request) {
		request.httpMethod = 1;
		request.params = new HashMap<String, String>();

	
			request.params.put("t", "get_subs");



		// Only type 1 sends a cursor; a type 0 request carries just t and the auth fields.
		if (request.requestType == 1) {
			request.params.put("next_start", String.valueOf(nextStart));
		}

		request.requestUrl = "https://m.travelnotes.example/ww5/get.php";

		CommonAuth.auth(request);
		
	}
	
	@Override
	public void parseLVWRequestTask(HttpDataTask request) {
		
		String jsonString = new String(request.data);
		
		setMddListView(request.requestType,jsonString);
		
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
	public void setMddListView(int requestType, String response) {

		try {
			final JSONObject responseObject = new JSONObject(response);

			if (responseObject != null) {

				// A WengException thrown here skips caching and list changes and goes to
				// WengExceptionHandler.
				parseBaseResponse(responseObject);
				
				new SaveCacheTask(getCacheKey(), response).execute();
				
				if (requestType == 0) {
					modelItemList.clear();
				}

				JSONObject data = responseObject.optJSONObject("data");
				
				if(data!=null){
					
					// Missing keys give 0 from optLong, replacing the -1 start value.
					nextStart = data.optLong("next_start");
					nextPage = data.optLong("next_page");
					
					// The items sit in a second "data" array nested inside the outer data object.
					final JSONArray mddArray = data.optJSONArray("data");
					
					if (mddArray != null) {
						
						final int len = mddArray.length();
						
						for (int i = 0; i < len; i++) {
							
							final JSONObject mddObject = mddArray.optJSONObject(i);
							
							MddListModelItem mddItem = new MddListModelItem();
							
							// A null element returns false and leaves mdd null, but the item is
							// still added.
							mddItem.parseJson(mddObject);
							
							modelItemList.add(mddItem);
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}catch (WengException e) {
			WengExceptionHandler.exceptionHandler(e).handler();
		}catch (Exception e) {
			// A Gson parse error in any item lands here, stopping the loop with the earlier items
			// kept.
			e.printStackTrace();
		}

		
	}

	public static class MddListModelItem extends ModelItem {
		
		public Mdd mdd;
		
		
		public boolean parseJson(JSONObject json) throws JSONException {
			boolean succeed = false;
			if (json != null) {
				
				// Gson maps the element's fields onto Mdd by name; its errors are not caught here.
				mdd = WengApplication.getInstance().gson.fromJson(json.toString(), Mdd.class);

				succeed = true;
			}
			return succeed;
		}
	}
	
	public String getCacheKey(){
		// Example: uid 42 gives "mdd_list_model_42".
		return new StringBuilder().append( MDD_LIST_MODEL).append("_").append(WengApplication.getInstance().LOGIN_USER_INFO.mUid).toString();
	}

}
