/*
 * Loads a ranked list for one topic and flattens two kinds of entry, ranked wengs and ranked
 * users, into the single modelItemList. Callers set the request kind with setNetParamT and the
 * topic with setTopicName before a request is built, because both go straight into the parameters.
 * setMostPoupularListView reads status and info itself, clears the list on a refresh, and stores
 * the next-page cursors. It appends every weng item before any user item, and consumers tell the
 * two apart by item type.
 */
package com.calterio.wengweng.model;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.base.WengBaseResponseModel;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.model.userinfo.UserInfo;
import com.calterio.wengweng.model.weng.Weng;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MostPoupularActivityModel extends WengBaseResponseModel {
    /**
     * A weng together with its rank and favourite count, both taken from the entry's ext object.
     */
    public class WengMostPopularTopicItem extends ModelItem {
        public Weng mWeng;
        public String rank;
        public long fav_num;
    }
    /**
     * A user with the same rank and favourite-count fields, also read from ext.
     */
    public class UserMostPopularTopicItem extends ModelItem{
        public UserInfo mUserinfo;
        public String rank;
        public long fav_num;
    }
	/**
	 * Cursors from the last response; -1 before any response, and 0 when the response omits a key.
	 */
	public long nextStart = -1, nextPage = -1;

    private String mTopicName = "";
    /**
     * Sent as "t" and also used as the task's identify value; empty until setNetParamT is called.
     */
    private String mNetParamT = "";

    public String getTopicName() {
        return mTopicName;
    }

    public void setTopicName(String topicName) {
        this.mTopicName = topicName;
    }

    public String getNetParamT() {
        return mNetParamT;
    }

    public void setNetParamT(String netParamT) {
        this.mNetParamT = netParamT;
    }

	@Override
	public void buildLVWRequestTask(HttpDataTask task) {
		// Registers this model as the task's canceler.
		task.canceler = this;
		task.httpMethod = 1;
		task.params = new HashMap<String, String>();
		task.params.put("t", mNetParamT);
        task.params.put("topic",mTopicName);
		// requestType 1: load next page
		if (1 == task.requestType) {

			// A next-page load carries the cursor stored from the previous response.
			task.params.put("next_start", nextStart + "");
		}

		task.identify = mNetParamT;
        task.requestUrl = "https://m.travelapp.example/ww5/get.php";
		CommonAuth.auth(task);
	}

	@Override
	public void parseLVWRequestTask(HttpDataTask task) {
		String dataString = new String(task.data);
		setMostPoupularListView(task.requestType, dataString);
	}

	@Override
	public boolean canLVWRequestNextPage() {
		return false;
	}

    /**
     * 设置页面数据
     * @param requestType is type of request
     * @param dataString is the data of the response
     */
	private void setMostPoupularListView(int requestType, String dataString) {
		try {
			JSONObject json = new JSONObject(dataString);
			if (json != null) {
				// status and info are read directly rather than through parseBaseResponse, so this
				// model has no WengException branch.
				this.status = json.optInt("status");
                this.info = json.optString("info");

				// A refresh (0) replaces the list; a next-page load appends to it.
				if (requestType == 0) {
					this.modelItemList.clear();
				}

				JSONObject data = json.optJSONObject("data");
				if (data != null) {
					this.nextStart = data.optLong("next_start");
					this.nextPage = data.optLong("next_page");
					JSONArray wengArray = data.optJSONArray("weng");
                    if(wengArray != null){

						final int len = wengArray.length();
                        for (int i = 0; i < len; i++){
                            JSONObject jsonObject = wengArray.optJSONObject(i);
                            WengMostPopularTopicItem mostPopularTopicItem = new WengMostPopularTopicItem();
                            // Gson builds the Weng from the whole entry, and ext is then read from
                            // the same object. A non-object entry makes jsonObject.toString()
                            // throw; the outer catch absorbs it, and the entries after it are not
                            // added.
                            Weng itemWeng = WengApplication.getInstance().gson.fromJson(jsonObject.toString(), Weng.class);
                            mostPopularTopicItem.mWeng = itemWeng;
                            JSONObject itemExtJson = jsonObject.optJSONObject("ext");
                            // Without an ext object, fav_num stays 0 and rank stays null.
                            if(itemExtJson != null){
                                mostPopularTopicItem.fav_num = itemExtJson.optLong("fav_num");
                                mostPopularTopicItem.rank = itemExtJson.optString("rank");
                            }
                            this.modelItemList.add(mostPopularTopicItem);
                        }
                    }
                    // User entries are appended only after all weng entries, so a mixed response
                    // lists its wengs first.
                    JSONArray userInfoArray = data.optJSONArray("userinfo");
                    if(userInfoArray != null){
                        final int len = userInfoArray.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject jsonObject = userInfoArray.optJSONObject(i);
                            UserMostPopularTopicItem userMostPopularTopicItem = new UserMostPopularTopicItem();
                            UserInfo userInfo = WengApplication.getInstance().gson.fromJson(jsonObject.toString(), UserInfo.class);
                            userMostPopularTopicItem.mUserinfo = userInfo;
                            JSONObject itemExtJson = jsonObject.optJSONObject("ext");
                            if(itemExtJson != null){
                                userMostPopularTopicItem.fav_num = itemExtJson.optLong("fav_num");
                                userMostPopularTopicItem.rank = itemExtJson.optString("rank");
                            }
                            this.modelItemList.add(userMostPopularTopicItem);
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
