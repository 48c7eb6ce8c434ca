/*
 * Loads pages of message entries for one of five list kinds chosen at construction, builds the
 * paged request, parses the reply into MessageListModelItem objects and caches the raw reply per
 * kind and user. buildLVWRequestTask and setMessageListView share the mStart offset: a refresh
 * resets it to zero before the request, and every parsed page advances it by the number of items
 * received, so the next-page request starts where the last one ended.
 */
package com.calterio.wengweng.model.message;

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
 * 消息的数据
 * 
 **/
public class MessageListModel extends WengBaseResponseModel {
	
	private static final int FETCH_NUM = 20;
	public static final String MSG_LIST_MODEL = "msg_list_model";
	public static final String SMS_LIST_MODEL = "sms_list_model";
	public static final String NOT_LIST_MODEL = "not_list_model";
	public static final String LIKE_LIST_MODEL = "like_list_model";
	public static final String COLLECTION_LIST_MODEL = "collection_list_model";
	
	/**
	 * Stays -1 until a reply with a data object arrives; a reply lacking total then sets it to 0.
	 */
	public int total = -1;
	/**
	 * Offset sent as start; e.g. after a refresh returning 20 items it is 20, so the next page
	 * asks start=20, num=20.
	 */
	public int mStart;
	private String mMsgType;
	
	public MessageListModel(String type) {
		mMsgType = type;
	}
	
	@Override
	public void buildLVWRequestTask(HttpDataTask task) {
		task.httpMethod = 1;
		task.params = new HashMap<String, String>();
		// An unrecognised type adds no t parameter; the like and collection kinds share the detail
		// category and differ only in the fixed msgid.
		if (MSG_LIST_MODEL.equals(mMsgType)) {
			task.params.put("t", "get_msg");
		} else if (SMS_LIST_MODEL.equals(mMsgType)) {
			task.params.put("t", "get_sms");
		} else if (NOT_LIST_MODEL.equals(mMsgType)) {
			task.params.put("t", "get_msg_detail");
		} else if (LIKE_LIST_MODEL.equals(mMsgType)) {
			task.params.put("t", "get_msg_detail");
			task.params.put("msgid", "7");
		} else if (COLLECTION_LIST_MODEL.equals(mMsgType)) {
			task.params.put("t", "get_msg_detail");
			task.params.put("msgid", "9");
		}
		
		// Any requestType other than 0 or 1 sends no start or num.
		if (task.requestType == 0) {// 刷新
			mStart = 0;
			task.params.put("start", "" + mStart);
			task.params.put("num", "" + FETCH_NUM);
		} else if (task.requestType == 1) {// 加载下一页
			task.params.put("start", "" + mStart);
			task.params.put("num", "" + FETCH_NUM);
		}
		task.requestUrl = "https://m.travelnotes.example/ww5/get.php";
		CommonAuth.auth(task);
		
	}

	@Override
	public void parseLVWRequestTask(HttpDataTask task) {
		String jsonMessageListString = new String(task.data);
		
		setMessageListView(task.requestType, jsonMessageListString);
	}

	@Override
	public boolean canLVWRequestNextPage() {
		return false;
	}
	
	/**
	 * If parseBaseResponse throws, the reply is neither cached nor applied to the list. A refresh
	 * (type 0) empties the list before appending, any other type appends, and a non-object entry
	 * still adds an empty item and counts toward mStart.
	 */
	public void setMessageListView(int type, String jsonString) {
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
					this.total = dataObject.optInt("total");
					JSONArray msgList = dataObject.optJSONArray("data");
					if (null != msgList) {
						int listLength = msgList.length();
						for (int i = 0; i < listLength; i++) {
							JSONObject item = msgList.optJSONObject(i);
							MessageListModelItem modelItem = new MessageListModelItem();
							modelItem.parseJson(item);
							modelItemList.add(modelItem);
						}
						mStart += listLength;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WengException e) {
			// A WengException goes to the shared handler, while JSON and other failures are only
			// printed, leaving the list as far as it had got.
			WengExceptionHandler.exceptionHandler(e).handler();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Combines list kind and logged-in uid, e.g. sms_list_model_123, so each kind and user has its
	 * own cache entry.
	 */
	public String getCacheKey() {
		return mMsgType + "_" + WengApplication.getInstance().LOGIN_USER_INFO.mUid;
	}
	
	public static class MessageListModelItem extends ModelItem {
		public String url;
		public long fromuid;
		public int fromugender;
		public int msgid;
		public long wengid;
		public int num;
		
		public String ctime;
		public int bigicon;
		public String icon;
		public String title;
		public String iconurl;
		public String content;
		
		public String info;
		
		/**
		 * Missing keys become empty strings or zeros through the opt getters; returns false only
		 * for a null object, leaving every field untouched.
		 */
		public boolean parseJson(JSONObject jsonObject) throws JSONException {
			if (null != jsonObject) {
				url = jsonObject.optString("url");
				fromuid = jsonObject.optLong("fromuid");
				fromugender = jsonObject.optInt("fromugender");
				
				msgid = jsonObject.optInt("msgid");
				
				wengid = jsonObject.optLong("wengid");
				num = jsonObject.optInt("num");
				
				
				ctime = jsonObject.optString("ctime");
				bigicon = jsonObject.optInt("bigicon");
				icon = jsonObject.optString("icon");
				title = jsonObject.optString("title");
				iconurl = jsonObject.optString("iconurl");
				content = jsonObject.optString("content");
				
				info = jsonObject.optString("info");
				
				return true;
			} else {
				return false;
			}
		}
	}

}
