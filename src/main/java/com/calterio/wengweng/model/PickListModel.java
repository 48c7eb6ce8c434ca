/*
 * Loads the index screen data: buildLVWRequestTask fills an HttpDataTask with the query and paging
 * cursor, and parseLVWRequestTask hands the returned bytes to setMddListView. That method checks
 * the base response, caches the raw text, then splits the data object into two outputs: ad entries
 * in activityList and destination items in the inherited modelItemList. nextStart is state shared
 * between the two steps, written by a parse and sent by the next paged build.
 */
package com.calterio.wengweng.model;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.base.WengBaseResponseModel;
import com.calterio.wengweng.base.exception.WengException;
import com.calterio.wengweng.base.exception.WengExceptionHandler;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.utils.SaveCacheTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickListModel  extends WengBaseResponseModel {
    
    public static final String PICK_LIST_MODEL = "pick_list_model";
    public long nextStart = -1;
    public long nextPage = -1;
    
    public ArrayList<PickActivity> activityList = new ArrayList<PickActivity>();

    @Override
    public void buildLVWRequestTask(HttpDataTask task) {
        task.httpMethod = 1;
        task.params = new HashMap<String, String>();
        task.params.put("t", "get_mdd_index");
        // Only requestType 1 sends the cursor; for example, after a response with next_start 20
        // the next paged request sends next_start=20, while a requestType 0 request sends none.
        if (task.requestType == 1) {
            task.params.put("next_start", String.valueOf(nextStart));
        }
        task.requestUrl = "https://m.travel-app.example/ww5/get.php";
        CommonAuth.auth(task);
    }

    @Override
    public void parseLVWRequestTask(HttpDataTask task) {
        // new String(byte[]) decodes with the platform default charset.
        String response = new String(task.data);
        setMddListView(task.requestType, response);
        
    }
    
    @Override
    public boolean canLVWRequestNextPage() {
        return false;
    }
    
    public void setMddListView(int type, String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject != null) {
                // If parseBaseResponse throws, nothing after it runs, so that response is neither
                // cached nor added to either list.
                parseBaseResponse(responseObject);
                
                new SaveCacheTask(PICK_LIST_MODEL, response).execute();
                
                // Type 0 replaces the destination items; other types append to them.
                if (type == 0) {
                    modelItemList.clear();
                }
                
                // activityList, by contrast, is cleared on every response, so it holds only the
                // latest response's ads even when destination items are being appended.
                activityList.clear();
                
                JSONObject dataObject = responseObject.optJSONObject("data");
                if (dataObject != null) {
                    // optLong yields 0 for a missing key, so a data object without next_start
                    // moves the cursor from -1 to 0.
                    nextStart = dataObject.optLong("next_start");
                    nextPage  = dataObject.optLong("next_page");
                    
                    JSONArray activityArray = dataObject.optJSONArray("ads");
                    if (activityArray != null) {
                        int activityCount = activityArray.length();
                        for (int i = 0; i < activityCount; i++) {
                            JSONObject itemObject = activityArray.optJSONObject(i);
                            // Each ad is mapped field by field onto PickActivity by the shared
                            // Gson instance.
                            PickActivity pick = WengApplication.getInstance().gson.fromJson(itemObject.toString(), PickActivity.class);
                            activityList.add(pick);
                        }
                    }
                    
                    JSONArray mddArray = dataObject.optJSONArray("hot_mdd_list");
                    if (mddArray != null) {
                        int count = mddArray.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject itemObject = mddArray.optJSONObject(i);
                            PickListModelItem item = new PickListModelItem();
                            // The boolean result is not checked, so a null entry still adds an
                            // item whose mdd is left null.
                            item.parseJson(itemObject);
                            modelItemList.add(item);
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
    
    public static class PickListModelItem extends ModelItem {
        
        public boolean parseJson(JSONObject json) throws JSONException {
            if (json != null) {
                mdd = WengApplication.getInstance().gson.fromJson(json.toString(), Mdd.class);
                return true;
            } else {
                return false;
            }
        }

        public Mdd mdd;
    }
}
