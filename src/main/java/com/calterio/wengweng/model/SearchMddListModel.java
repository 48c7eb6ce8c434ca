/*
 * Fetches destination suggestions for a search key: the constructor fixes the query type, and
 * buildLVWRequestTask adds the query and page size. parseLVWRequestTask turns the top-level data
 * array into SearchMddItem rows in the inherited modelItemList, while mStart counts the rows
 * received. Here data is an array, not an object as in the other list models.
 */
package com.calterio.wengweng.model;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.base.WengBaseResponseModel;
import com.calterio.wengweng.base.exception.WengException;
import com.calterio.wengweng.base.exception.WengExceptionHandler;
import com.calterio.wengweng.common.authorize.CommonAuth;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMddListModel extends WengBaseResponseModel {

    public static final String GET_SUGGEST_MDD = "get_suggest_mdd";
    private static final int FETCH_NUM = 50;
    private String searchMddKey;
    public int mStart;
    public int total = -1;
    private String mMddType;

    public SearchMddListModel(String type) {
        mMddType = type;
    }

    /**
     * @return the searchMddKey
     */
    public String getSearchMddKey() {
        return searchMddKey;
    }

    /**
     * @param searchMddKey
     *            the searchMddKey to set
     */
    public void setSearchMddKey(String searchMddKey) {
        this.searchMddKey = searchMddKey;
    }

    @Override
    public void buildLVWRequestTask(HttpDataTask task) {
        task.httpMethod = 1;
        task.params = new HashMap<String, String>();
        // Only the get_suggest_mdd type adds the t and key parameters; any other type string sends
        // neither.
        if (GET_SUGGEST_MDD.equals(mMddType)) {
            task.params.put("t", GET_SUGGEST_MDD);
            task.params.put("key", getSearchMddKey());
        }
        // A requestType 0 request resets mStart to 0 before the response arrives and asks for 50
        // rows.
        if (task.requestType == 0) {
            mStart = 0;
            task.params.put("num", String.valueOf(FETCH_NUM));
        }
        task.requestUrl = "https://m.travel-app.example/ww5/get.php";
        CommonAuth.auth(task);
    }

    @Override
    public void parseLVWRequestTask(HttpDataTask task) {

        String response = new String(task.data);
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject != null) {
                parseBaseResponse(responseObject);
                // Only requestType 0 clears earlier rows; other types append.
                if (task.requestType == 0) {
                    modelItemList.clear();
                }
                JSONArray mddArray = responseObject.optJSONArray("data");
                if (mddArray != null) {
                    int count = mddArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject itemObject = mddArray.optJSONObject(i);
                        SearchMddItem item = new SearchMddItem();
                        item.parseJson(itemObject);
                        modelItemList.add(item);
                    }
                    // Example: a fresh request returning 50 entries sets mStart to 50; an appended
                    // response of 20 more brings it to 70.
                    mStart += count;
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

    @Override
    public boolean canLVWRequestNextPage() {
        return false;
    }

    public static class SearchMddItem extends ModelItem {

        /**
         * optString gives "" for a missing key; a null argument returns false and leaves key and
         * name null, though the caller still adds the item.
         */
        public boolean parseJson(JSONObject json) throws JSONException {
            if (json != null) {
                key = json.optString("key");
                name = json.optString("name");
                return true;
            } else {
                return false;
            }

        }

        public String key;
        public String name;
    }
}
