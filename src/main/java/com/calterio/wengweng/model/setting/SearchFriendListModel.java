/*
 * Loads one of several user lists, chosen by the friend-type string given to the constructor.
 * buildLVWRequestTask maps that type to a t value such as get_follows_user, get_fans_user,
 * get_nearby_user or search_user, and then adds paging and nowuid. parseLVWRequestTask hands the
 * reply to setFriendListView, which turns each user into a Parcelable SearchFriendItem so it can
 * be passed between Android components. Cached replies are keyed by friend type, target uid and
 * logged-in uid.
 */
package com.calterio.wengweng.model.setting;

import android.os.Parcel;
import android.os.Parcelable;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.base.WengBaseResponseModel;
import com.calterio.wengweng.base.exception.WengException;
import com.calterio.wengweng.base.exception.WengExceptionHandler;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.utils.ConfigUtility;
import com.calterio.wengweng.utils.SaveCacheTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendListModel extends WengBaseResponseModel {

	private String mFriendType;// 获取列表类型
	/**
	 * User whose lists are requested; it is sent as nowuid on every request and forms part of the
	 * cache key.
	 */
	private String mNowuid;
	/**
	 * Search keyword, sent as q only for GET_SEARCH_USER; it must be set before the request is
	 * built.
	 */
	private String searchUserKey;
	public int total = -1;
	public int mStart;
	private static final int FETCH_NUM = 20;
	public static final String GET_AT_FROEND = "get_at_friend";
	public static final String GET_FOCUS = "get_focus";
	public static final String GET_FANS = "get_fans";
	public static final String GET_NEAR = "get_near";
	public static final String GET_WEIBO = "get_weibo";
	public static final String GET_SEARCH_USER = "get_search_user";

	public static final String PRE_LATITUDE = "latitude";
	public static final String PRE_LONGITUDE = "longitude";

	/**
	 * Coordinates for the nearby list. The constructor loads them from ConfigUtility only for
	 * GET_NEAR, so for other types they stay null unless set.
	 */
	private String mLat;
	private String mLng;

	public SearchFriendListModel(String friendType, String nowuid) {
		mFriendType = friendType;
		mNowuid = nowuid;

		if (GET_NEAR.equals(mFriendType)) {

			// Missing stored values default to an empty string rather than null.
			String lat = ConfigUtility.getString(PRE_LATITUDE, "");
			String lng = ConfigUtility.getString(PRE_LONGITUDE, "");

			setLat(lat);
			setLng(lng);

		}
	}

	public void setUserKey(String ukey) {
		searchUserKey = ukey;
	}

	public String getUserKey() {
		return searchUserKey;
	}

	public void setLat(String lat){
		mLat = lat;
	}
	
	public String getLat(){
		return mLat;
	}
	
	public void setLng(String lng){
		mLng = lng;
	}
	
	public String getLng(){
		return mLng;
	}
	
	@Override
	public void buildLVWRequestTask(HttpDataTask task) {
		task.httpMethod = 1;
		task.params = new HashMap<String, String>();

		// An unrecognised friend type adds no t parameter at all. GET_AT_FROEND sends the same t
		// as GET_FOCUS and differs only in page size.
		if (GET_FOCUS.equals(mFriendType)) {
			task.params.put("t", "get_follows_user");
		} else if (GET_FANS.equals(mFriendType)) {
			task.params.put("t", "get_fans_user");
		} else if (GET_NEAR.equals(mFriendType)) {
			task.params.put("t", "get_nearby_user");
			task.params.put("lng", getLng());
			task.params.put("lat", getLat());
		} else if (GET_WEIBO.equals(mFriendType)) {
			task.params.put("t", "get_sina_weibo_user");
		} else if(GET_SEARCH_USER.equals(mFriendType)) {
			task.params.put("t", "search_user");
			task.params.put("q", getUserKey());
		} else if(GET_AT_FROEND.equals(mFriendType)){
			task.params.put("t", "get_follows_user");
		}

		// A first page asks for 1000 entries in GET_AT_FROEND mode and 20 otherwise. Next pages
		// always ask for 20, starting at mStart.
		if (task.requestType == 0) {
			mStart = 0;
			if(GET_AT_FROEND.equals(mFriendType)){
				task.params.put("num", 1000 + "");
			}else {
				task.params.put("num", FETCH_NUM + "");
			}
		} else if (task.requestType == 1) {
			task.params.put("start", mStart + "");
			task.params.put("num", FETCH_NUM + "");
		}

		// Added for every type and request type, after the type-specific parameters.
		task.params.put("nowuid", mNowuid);

		task.requestUrl = "https://m.mafengwo.cn/ww5/get.php";
		CommonAuth.auth(task);
	}

	@Override
	public void parseLVWRequestTask(HttpDataTask task) {
		setFriendListView(task.requestType, new String(task.data));
	}

	@Override
	public boolean canLVWRequestNextPage() {
		return false;
	}

	public void setFriendListView(int type, String jsonText) {
		try {

			JSONObject jsonData = new JSONObject(jsonText);
			if (jsonData != null) {

				parseBaseResponse(jsonData);

				// The raw reply is cached only once parseBaseResponse returns. A WengException
				// thrown there skips the cache write and is handed to WengExceptionHandler.
				new SaveCacheTask(getCacheKey(), jsonText).execute();

				// Only a first-page reply replaces the list; a next-page reply appends after the
				// users already held.
				if (type == 0) {
					modelItemList.clear();
				}

				JSONObject dataObj = jsonData.optJSONObject("data");
				if (dataObj != null) {

					total = dataObj.optInt("total");
					JSONArray userArray = dataObj.optJSONArray("data");
					if (userArray != null) {
						int l = userArray.length();
						JSONObject userObject = null;
						SearchFriendItem userItem = null;
						for (int i = 0; i < l; i++) {
							userObject = userArray.optJSONObject(i);
							userItem = new SearchFriendItem();
							userItem.parseJson(userObject);
							modelItemList.add(userItem);
						}
						// For example, a first page of 20 users leaves mStart at 20, which the
						// next requestType 1 sends as start.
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
		// Combines friend type, target uid and logged-in uid, so the fans of user 42 and the users
		// followed by user 42 are cached separately, and separately again for each account.
		return mFriendType + "_" + mNowuid + "_"+WengApplication.getInstance().LOGIN_USER_INFO.mUid;
	}

	/**
	 * One user row, which can be written to a Parcel as well as parsed from JSON.
	 */
	public static class SearchFriendItem extends ModelItem implements Parcelable {
		/**
		 * Starts at -1, but parseJson overwrites it through optInt, which gives 0 when the uid key
		 * is missing. So -1 remains only on items that were never parsed or read from a parcel.
		 */
		public int uid = -1;
		public String uname;
		public String ulogo;
		public int ugender;
		public String intro;
		public int footnum;
		public int hasios = -1;
		public String footprint;
		public String screen_name;
		public String mdd;
		public int isfriend;
		public int listen;
		public String mtime;
		public String distance;
		/**
		 * sortLetters and isMark are not filled by parseJson. They keep null and 0 until they are
		 * set through their setters or read from a parcel.
		 */
		private String sortLetters;
		private int isMark = 0;

		/**
		 * Missing keys become 0 or an empty string. A null object leaves all fields at their
		 * defaults and returns false.
		 */
		public boolean parseJson(JSONObject jsonData) throws JSONException {
			boolean success = false;
			if (jsonData != null) {

				uid = jsonData.optInt("uid");
				uname = jsonData.optString("uname");
				ulogo = jsonData.optString("ulogo");
				ugender = jsonData.optInt("ugender");
				intro = jsonData.optString("intro");
				footnum = jsonData.optInt("footnum");
				hasios = jsonData.optInt("hasios");
				footprint = jsonData.optString("footprint");
				screen_name = jsonData.optString("screen_name");
				mdd = jsonData.optString("mdd");
				isfriend = jsonData.optInt("isfriend");
				listen = jsonData.optInt("listen");
				mtime = jsonData.optString("mtime");
				distance = jsonData.optString("distance");

				success = true;
			}
			return success;
		}

		public int getUid() {
			return uid;
		}

		public void setUid(int uid) {
			this.uid = uid;
		}

		public String getUname() {
			return uname;
		}

		public void setUname(String uname) {
			this.uname = uname;
		}

		public String getUlogo() {
			return ulogo;
		}

		public void setUlogo(String ulogo) {
			this.ulogo = ulogo;
		}

		public int getUgender() {
			return ugender;
		}

		public void setUgender(int ugender) {
			this.ugender = ugender;
		}

		public String getIntro() {
			return intro;
		}

		public void setIntro(String intro) {
			this.intro = intro;
		}

		public int getFootnum() {
			return footnum;
		}

		public void setFootnum(int footnum) {
			this.footnum = footnum;
		}

		public int getHasios() {
			return hasios;
		}

		public void setHasios(int hasios) {
			this.hasios = hasios;
		}

		public String getFootprint() {
			return footprint;
		}

		public void setFootprint(String footprint) {
			this.footprint = footprint;
		}

		public String getScreen_name() {
			return screen_name;
		}

		public void setScreen_name(String screen_name) {
			this.screen_name = screen_name;
		}

		public String getMdd() {
			return mdd;
		}

		public void setMdd(String mdd) {
			this.mdd = mdd;
		}

		public int getIsfriend() {
			return isfriend;
		}

		public void setIsfriend(int isfriend) {
			this.isfriend = isfriend;
		}

		public int getListen() {
			return listen;
		}

		public void setListen(int listen) {
			this.listen = listen;
		}

		public String getMtime() {
			return mtime;
		}

		public void setMtime(String mtime) {
			this.mtime = mtime;
		}

		public String getDistance() {
			return distance;
		}

		public void setDistance(String distance) {
			this.distance = distance;
		}

		public String getSortLetters() {
			return sortLetters;
		}

		public void setSortLetters(String sortLetters) {
			this.sortLetters = sortLetters;
		}

		public int getIsMark() {
			return isMark;
		}

		public void setIsMark(int isMark) {
			this.isMark = isMark;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {

			// This write order is the parcel layout: createFromParcel must read the same sixteen
			// values in exactly this sequence, with each int and string in its place, or later
			// fields shift into the wrong slots.
			dest.writeInt(uid);
			dest.writeString(uname);
			dest.writeString(ulogo);
			dest.writeInt(ugender);
			dest.writeString(intro);
			dest.writeInt(footnum);
			dest.writeInt(hasios);
			dest.writeString(footprint);
			dest.writeString(screen_name);
			dest.writeString(mdd);
			dest.writeInt(isfriend);
			dest.writeInt(listen);
			dest.writeString(mtime);
			dest.writeString(distance);
			dest.writeString(sortLetters);
			dest.writeInt(isMark);
		}

		public static final Parcelable.Creator<SearchFriendItem> CREATOR = new Parcelable.Creator<SearchFriendItem>() {
			@Override
			public SearchFriendItem createFromParcel(Parcel source) {
				// Rebuilds the item through its setters, in the same order that writeToParcel
				// wrote the values.
				SearchFriendItem item = new SearchFriendItem();

				item.setUid(source.readInt());
				item.setUname(source.readString());
				item.setUlogo(source.readString());
				item.setUgender(source.readInt());
				item.setIntro(source.readString());
				item.setFootnum(source.readInt());
				item.setHasios(source.readInt());
				item.setFootprint(source.readString());
				item.setScreen_name(source.readString());
				item.setMdd(source.readString());
				item.setIsfriend(source.readInt());
				item.setListen(source.readInt());
				item.setMtime(source.readString());
				item.setDistance(source.readString());
				item.setSortLetters(source.readString());
				item.setIsMark(source.readInt());

				return item;
			}

			@Override
			public SearchFriendItem[] newArray(int size) {
				// Required by the Parcelable contract for typed arrays; the entries start as null.
				return new SearchFriendItem[size];
			}
		};
	}

}
