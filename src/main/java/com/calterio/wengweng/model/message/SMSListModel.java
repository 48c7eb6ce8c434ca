/*
 * Fetches the private messages exchanged with one user, bounded by optional max and min times, and
 * turns the reply into SmsItem objects plus conversation flags. setRequestParams must run before
 * the list framework calls buildLVWRequestTask; parseLVWRequestTask then hands the raw bytes to
 * setSmsListView, which updates the list, the more-data flag and the returned time bounds, and
 * caches the raw reply.
 */
package com.calterio.wengweng.model.message;

import android.text.TextUtils;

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

/**
 * 私信消息所需抓取的数据
 * 
 **/
public class SMSListModel extends WengBaseResponseModel {
	public static final String CATEGORY = "get_sms_detail";
	private String mToUid;
	private String mMaxTime;
	private String mMinTime;
	public boolean mIsFriend;
	/**
	 * Not read by the parse path here; clearing is decided by the task's own requestType.
	 */
	public int requestType;
	public String mUserName;
	
	/**
	 * Time bounds echoed by the server, kept apart from mMaxTime and mMinTime so a reply never
	 * changes what the next request sends.
	 */
	public String mRetMaxTime;
	public String mRetMinTime;
	
	public void setRequestParams(String toUid, String maxTime,String minTime){
		mToUid = toUid;
		mMaxTime = maxTime;
		mMinTime = minTime;
	}
	
	
	public boolean mHasMore;
	public boolean isHaveMoreData(){
		return mHasMore;
	}
	
	public String getRequestCategory() {
		return CATEGORY;
	}
	
	@Override
	public void buildLVWRequestTask(HttpDataTask task) {
		// With an empty toUid the task is left untouched, with no url, params or auth.
		if (!TextUtils.isEmpty(mToUid)) {
			task.httpMethod = 0;
			task.params = new HashMap<String, String>();
			
			task.requestUrl = "https://m.travelnotes.example/ww5/get.php";
			task.params.put("t", getRequestCategory());
			task.params.put("touid", mToUid);
			// Each time bound is sent only when non-empty, so a request may carry neither.
			if (!TextUtils.isEmpty(mMaxTime)) {
				task.params.put("maxtime", mMaxTime);
			}
			if (!TextUtils.isEmpty(mMinTime)) {
				task.params.put("mintime", mMinTime);
			}
			CommonAuth.auth(task);
		}
	}

	@Override
	public void parseLVWRequestTask(HttpDataTask task) {
		String jsonSmsListString = new String(task.data);
		
		setSmsListView(task.requestType, jsonSmsListString);
	}

	@Override
	public boolean canLVWRequestNextPage() {
		return false;
	}
	
	/**
	 * Same order as the message-list parse: base response, cache, then a refresh (type 0) clears
	 * the list first.
	 */
	public void setSmsListView(int type, String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject != null) {
				this.parseBaseResponse(jsonObject);
				new SaveCacheTask(getCacheKey(), jsonString).execute();
				if (type == 0) {// 刷新操作的话，先清空列表
					modelItemList.clear();
				}
				JSONObject dataObject = jsonObject.optJSONObject("data");
				if (null != dataObject) {
					// True only for the value 1; a missing key reads as 0 and gives false.
					mHasMore = (dataObject.optInt("hasmore") == 1)?true:false;
					mIsFriend = (dataObject.optInt("isfriend") == 1)?true:false;
					mRetMaxTime = dataObject.optString("maxtime");
					mRetMinTime = dataObject.optString("mintime");
					mUserName = dataObject.optString("username");
					JSONArray msgList = dataObject.optJSONArray("data");
					if (null != msgList) {
						int listLength = msgList.length();
						for (int i = 0; i < listLength; i++) {
							JSONObject item = msgList.optJSONObject(i);
							SmsItem modelItem = new SmsItem();
							modelItem.parseJson(item);
							// Each item goes to the front, so reply order is reversed ahead of
							// existing items; e.g. reply [a, b, c] onto list [x] gives [c, b, a,
							// x].
							modelItemList.add(0, modelItem);
						}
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

	/**
	 * Built from the category and logged-in uid only, so it is the same for every toUid.
	 */
	public String getCacheKey() {
		return new StringBuilder(CATEGORY).append("_").append(WengApplication.getInstance().LOGIN_USER_INFO.mUid).toString();
	}
	
	
	public static class SmsItem extends ModelItem {
		
		private static int SENDSTART = 0;
		private static int SENDSUCCESS = 1;
		private static int SENDFAIL = -1;
		
		public String mCtime;
		public boolean mIsOrg;
		public String mWorg;
		public String mW640;
		public String mW75;
		public String mW;
		public String mH;
		public String mId;
		public String mFromUid;
		public String mFromUname;
		public String mFromUlogo;
		public String mToUid;
		public int mFlag;
		public String mContent;
		public String mDisplayCtime;
		public String mLocalImage;
		public boolean isDisplayTime = false;
		/**
		 * Starts at SENDSUCCESS (1); parsed items keep it, and setSendState accepts any int.
		 */
		private int sendState = SENDSUCCESS;
		public String systemTime = "";
		
		public boolean parseJson(JSONObject jsonObject) throws JSONException {
			if(jsonObject != null){
				this.mFlag = jsonObject.optInt("flag");
				// Only a non-zero flag reads the img and wh sub-objects; with flag 0 the image and
				// size fields stay null.
				if (this.mFlag != 0) {
					JSONObject imgObject = jsonObject.optJSONObject("img");
					this.mWorg = imgObject.optString("worg");
					this.mW640 = imgObject.optString("w640");
					this.mW75 = imgObject.optString("w75");
					
					JSONObject whObject = jsonObject.optJSONObject("wh");
					this.mW = whObject.optString("w");
					this.mH = whObject.optString("h");
				}
				this.mId = jsonObject.optString("id");
				this.mCtime = jsonObject.optString("ctime");
				this.mFromUid = jsonObject.optString("fromuid");
				this.mFromUname = jsonObject.optString("fromuname");
				// The sender logo is read from the ulogo key.
				this.mFromUlogo = jsonObject.optString("ulogo");
				this.mToUid = jsonObject.optString("touid");
				this.mContent = jsonObject.optString("content");
				// isDisplayTime, mIsOrg, mLocalImage and systemTime are not set here and keep
				// their defaults.
				this.mDisplayCtime = jsonObject.optString("display_ctime");
				
				
				
				return true;
			}else {
				return true;
			}
		}
		
		public void setSendState(int state){
			sendState = state;
		}
		
		public int getSendState(){
			return sendState;
		}
	}
}
