/*
 * Fetches the activity list page by page and turns each entry of the response's topic_list into an
 * EventsListModelItem that holds a Gson-built Event. buildLVWRequestTask fills the request and
 * adds nextStart on a next-page load. parseLVWRequestTask passes the response body to
 * setEventsListView, which caches the raw text, updates nextStart and nextPage, and then clears or
 * extends the item list.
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsListModel extends WengBaseResponseModel {
    /**
     * Cache key under which SaveCacheTask stores each raw response.
     */
    public static final String EVENTS_LIST_MODEL = "events_list_model";

    public static class EventsListModelItem extends ModelItem {
        public Event event;

        public boolean parseJson(JSONObject jsonObject) throws JSONException {
            if (jsonObject != null) {
                // The entry is converted back to text and mapped onto Event's fields by the
                // application-wide Gson instance.
                event = WengApplication.getInstance().gson.fromJson(jsonObject.toString(), Event.class);
                return true;
            }
            return false;
        }
    }

    /**
     * Paging cursors from the last parsed response; -1 until then, and 0 when the response omits
     * the key, since optLong defaults to 0.
     */
    public long nextStart = -1, nextPage = -1;

    @Override
    public void buildLVWRequestTask(HttpDataTask task) {
        task.httpMethod = 1;
        task.params = new HashMap<String, String>();
        task.params.put("t", "get_activity_list");

        // requestType 1: load next page
        if (task.requestType == 1) {
            // Sends the cursor from the previous response, so a next-page load made before any
            // response sends -1.
            task.params.put("next_start", nextStart + "");
        }

        task.requestUrl = "https://m.travelapp.example/ww5/get.php";

        // Receives the task only after its params and URL are filled in.
        CommonAuth.auth(task);
    }

    @Override
    public void parseLVWRequestTask(HttpDataTask task) {
        // Decodes the body with the platform default charset.
        String dataString = new String(task.data);
        setEventsListView(task.requestType, dataString);
    }

    @Override
    public boolean canLVWRequestNextPage() {
        return false;
    }

    public void setEventsListView(int requestType, String dataString) {
        try {
            JSONObject json = new JSONObject(dataString);
            if (json != null) {
                // If this throws, nothing below it runs: no cache write happens and the list keeps
                // its old items.
                parseBaseResponse(json);
                new SaveCacheTask(EVENTS_LIST_MODEL, dataString).execute();

                // requestType 0: refresh
                if (requestType == 0) {
                    // A refresh replaces the list; any other request type appends to it.
                    this.modelItemList.clear();
                }

                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    nextStart = data.optLong("next_start");
                    nextPage = data.optLong("next_page");
                    JSONArray topic_list = data.optJSONArray("topic_list");
                    if (topic_list != null) {
                        int len = topic_list.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject jsonObject = topic_list.optJSONObject(i);
                            EventsListModelItem eventsListModelItem = new EventsListModelItem();
                            // The return value is ignored, so an entry that is not a JSON object
                            // still adds an item whose event stays null.
                            eventsListModelItem.parseJson(jsonObject);
                            this.modelItemList.add(eventsListModelItem);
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
}
