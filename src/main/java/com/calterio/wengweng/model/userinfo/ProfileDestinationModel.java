/*
 * Builds the profile request and parses its answer into ProfileDestinationModelItem rows plus one
 * UserInfo. buildLVWRequestTask and parseLVWRequestTask are the list-provider hooks.
 * setProfileData is the shared parser for both network answers and cached JSON, and it also saves
 * each parsed answer under getCacheKey. The uid chosen in setNowUid decides both the request
 * parameter and the cache key, so it must be set before the first request or cache read.
 */
package com.calterio.wengweng.model.userinfo;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.UserProfileActivity;
import com.calterio.wengweng.base.WengBaseResponseModel;
import com.calterio.wengweng.base.exception.WengException;
import com.calterio.wengweng.base.exception.WengExceptionHandler;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.utils.SaveCacheTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a user's profile ("get_user_profile"): the user header from "data.userinfo" and the
 * visited destinations from "data.data", newest first. Without setNowUid it is the logged-in
 * user's own profile. Paging uses the next_start cursor returned by the server.
 */
public class ProfileDestinationModel extends WengBaseResponseModel {

	public static final String PROFILE_DESTINATION_MODEL = "profile_destination_model";

	/**
	 * -1 until a response arrives. optLong turns a missing key into 0, so after any response with
	 * data these hold a server value or 0.
	 */
	public long nextStart = -1;
	public long nextPage = -1;

	private String mNowUid;
	private UserInfo mUserInfo;

	/**
	 * type 1 (UserProfileActivity.USER_PROFILE_OTHER) shows the profile of uid; any other type the
	 * own profile.
	 */
	public void setNowUid(int type, String uid) {
		// Any type but USER_PROFILE_OTHER clears the uid, so the own profile never sends nowuid.
		mNowUid = type == UserProfileActivity.USER_PROFILE_OTHER ? uid : null;
	}

	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	@Override
	public void buildLVWRequestTask(HttpDataTask request) {
		request.httpMethod = 1;
		// A new map each time, so no parameter from an earlier request carries over.
		request.params = new HashMap<String, String>();

		request.params.put("t", "get_user_profile");
		if (mNowUid != null) {
			request.params.put("nowuid", mNowUid);
		}

		// Only follow-up requests send the cursor of the last response.
		if (request.requestType == 1) {
			// Sends the nextStart of the latest parsed response; before any response it is -1.
			request.params.put("next_start", String.valueOf(nextStart));
		}

		request.requestUrl = "https://m.travelnotes.example/ww5/get.php";

		// Called after every parameter is in place.
		CommonAuth.auth(request);
	}

	@Override
	public void parseLVWRequestTask(HttpDataTask request) {
		setProfileData(request.requestType, new String(request.data));
	}

	@Override
	public boolean canLVWRequestNextPage() {
		// Always false, so the model itself never reports a further page.
		return false;
	}

	/**
	 * 解析返回包; also fed the cached response (type 0) off the main thread.
	 */
	public void setProfileData(int type, String response) {
		try {
			final JSONObject responseObject = new JSONObject(response);

			parseBaseResponse(responseObject);

			// Runs once parseBaseResponse has succeeded, for first and follow-up pages alike.
			new SaveCacheTask(getCacheKey(), response).execute();

			// A first-page response (0) replaces the list, and any other type appends to it.
			if (type == 0) {
				// Cleared only after the base response has parsed, so a failing response leaves
				// the old rows in place.
				modelItemList.clear();
			}

			JSONObject data = responseObject.optJSONObject("data");
			if (data != null) {
				nextStart = data.optLong("next_start");
				nextPage = data.optLong("next_page");

				JSONObject userObject = data.optJSONObject("userinfo");
				// A response without userinfo keeps the previous mUserInfo.
				if (userObject != null) {
					mUserInfo = WengApplication.getInstance().gson.fromJson(userObject.toString(), UserInfo.class);
				}

				final JSONArray pdArray = data.optJSONArray("data");
				if (pdArray != null) {
					final int len = pdArray.length();
					for (int i = 0; i < len; i++) {
						ProfileDestinationModelItem pdItem = new ProfileDestinationModelItem();
						// Null array entries make parseJson return false and are skipped.
						if (pdItem.parseJson(pdArray.optJSONObject(i))) {
							modelItemList.add(pdItem);
						}
					}
				}
			}
		} catch (JSONException e) {
			// Every failure is caught here; rows added before it stay in the list.
			e.printStackTrace();
		} catch (WengException e) {
			WengExceptionHandler.exceptionHandler(e).handler();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One cached copy per profile shown: the own one under the login uid, others under theirs.
	 */
	public String getCacheKey() {
		// Example: viewing uid 42 gives "profile_destination_model_42", while the own profile uses
		// the login uid instead.
		return new StringBuilder().append(PROFILE_DESTINATION_MODEL).append("_")
				.append(mNowUid != null ? mNowUid : WengApplication.getInstance().LOGIN_USER_INFO.mUid).toString();
	}

	public static class ProfileDestinationModelItem extends ModelItem {

		public ProfileDestination pd;
		/** set by the screens: the row opens a new year / a new country */
		public boolean isYearShow;
		public boolean isCountryShow;

		public boolean parseJson(JSONObject json) throws JSONException {
			boolean succeed = false;
			if (json != null) {
				pd = WengApplication.getInstance().gson.fromJson(json.toString(), ProfileDestination.class);
				succeed = true;
			}
			return succeed;
		}
	}
}
