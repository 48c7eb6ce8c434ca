/*
 * Pages through the users who favourited one item, FETCH_NUM at a time; the constructor's id is
 * sent as wengid. buildLVWRequestTask picks the offset: a refresh resets mStart to 0, and a
 * next-page load sends the current mStart. setFavUserListView then clears the list on a refresh,
 * appends one FavUserListModelItem per fav_users entry, and advances mStart by the number
 * received, so the next request continues where this one ended.
 */
package com.calterio.wengweng.model;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.activity.FavUserListActivity;
import com.calterio.wengweng.base.WengBaseResponseModel;
import com.calterio.wengweng.base.exception.WengException;
import com.calterio.wengweng.base.exception.WengExceptionHandler;
import com.calterio.wengweng.common.authorize.CommonAuth;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavUserListModel extends WengBaseResponseModel {

    /**
     * Offset of the next page; after a refresh it counts the users received since that refresh.
     */
    public int mStart;
    private static final int FETCH_NUM = 20;
    /**
     * Total count reported by the server; -1 until a response with data arrives, and 0 if that
     * response lacks the key.
     */
    public int total = -1;

    private String mWengId; //蜂聚ID
    private String mMsgType; //对应点击的按钮

    public static class FavUserListModelItem extends ModelItem {
        public int uid, ugender, mddid;
        public String uname, ulogo, intro, mddname;

        /**
         * Missing keys fall back to optInt's 0 and optString's empty string.
         */
        public boolean parseJson(JSONObject jsonObject) throws JSONException {
            if (jsonObject != null) {
                uid = jsonObject.optInt("uid");
                uname = jsonObject.optString("uname");
                ulogo = jsonObject.optString("ulogo");
                ugender = jsonObject.optInt("ugender");
                intro = jsonObject.optString("intro");
                mddid = jsonObject.optInt("mddid");
                mddname = jsonObject.optString("mddname");
                return true;
            }
            return false;
        }
    }

    /**
     * msgType selects the request kind by comparison with FavUserListActivity.FAV_USER_LIST, and
     * Id is sent as wengid.
     */
    public FavUserListModel(String msgType, String Id) {
        mMsgType = msgType;
        mWengId = Id;
    }


    @Override
    public void buildLVWRequestTask(HttpDataTask task) {
        task.httpMethod = 1;
        task.params = new HashMap<String, String>();

        // Only this message type adds a "t" parameter; for any other type the request carries
        // none.
        if (FavUserListActivity.FAV_USER_LIST.equals(mMsgType))//获取收藏用户列表
            task.params.put("t", "get_fav_user_list");
        // requestType 0: refresh, 1: load next page
        if (task.requestType == 0) {
            // The offset is reset here, before the response arrives, so a refresh always asks from
            // offset 0.
            mStart = 0;
            task.params.put("start", mStart + "");
            task.params.put("num", FETCH_NUM + "");
        } else if (task.requestType == 1) {
            // For example, after a refresh that returned 20 users, mStart is 20, so this asks for
            // start=20 and num=20.
            task.params.put("start", mStart + "");
            task.params.put("num", FETCH_NUM + "");
        }
        task.params.put("wengid", mWengId);
        task.requestUrl = "https://m.travelapp.example/ww5/get.php";

        CommonAuth.auth(task);
    }

    @Override
    public void parseLVWRequestTask(HttpDataTask task) {
        String dataString = new String(task.data);
        setFavUserListView(task.requestType, dataString);
    }

    @Override
    public boolean canLVWRequestNextPage() {
        return false;
    }

    public void setFavUserListView(int requestType, String dataString) {
        try {
            JSONObject json = new JSONObject(dataString);
            if (json != null) {
                // Runs before the list is touched, so if it fails the current items stay in place.
                parseBaseResponse(json);
                if (requestType == 0) {
                    this.modelItemList.clear();
                }
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    total = data.optInt("total");
                    JSONArray jsonArray = data.optJSONArray("fav_users");
                    if (jsonArray != null) {
                        int len = jsonArray.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            FavUserListModelItem modelItem = new FavUserListModelItem();
                            modelItem.parseJson(jsonObject);
                            this.modelItemList.add(modelItem);
                        }
                        // Advances by the entries received, not by FETCH_NUM: a last page of 7
                        // users moves mStart from 20 to 27.
                        mStart += len;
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
}
