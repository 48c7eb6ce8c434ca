/*
 * Requests and parses the replies of one item, identified by the wengid passed to the constructor.
 * buildLVWRequestTask fills an HttpDataTask with the query parameters and URL, then authorizes it.
 * parseLVWRequestTask reads the JSON response, stores the next_start and next_page cursors in the
 * public fields, and adds each reply as a WengDetailListModelItem to the inherited modelItemList.
 * nextStart links the two calls: parsing sets it, and the next next-page build sends it back.
 */
package com.calterio.wengweng.model.weng;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.base.WengBaseResponseModel;
import com.calterio.wengweng.base.exception.WengException;
import com.calterio.wengweng.base.exception.WengExceptionHandler;
import com.calterio.wengweng.common.authorize.CommonAuth;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WengDetailListModel extends WengBaseResponseModel
{

    public static final String WENG_DETAIL_LIST_MODEL = "weng_detail_list_model";

    /**
     * Starts at -1, so a next-page request made before any response has been parsed sends
     * next_start=-1.
     */
    public long nextStart = -1;

    public long nextPage = -1;

    private long wengid;

    /**
     * Page size, sent as the num parameter; it is kept as a String because the params map holds
     * String values.
     */
    private String num = "30";

    public WengDetailListModel(long id)
    {
        this.wengid = id;
    }

    @Override
    public void buildLVWRequestTask(HttpDataTask task)
    {
        task.httpMethod = 1;
        task.params = new HashMap<String, String>();
        task.params.put("t", "get_reply");
        // request type 1 loads the next page
        if (task.requestType == 1)
        {
            task.params.put("next_start", nextStart + "");
        }
        task.params.put("wengid", wengid + "");
        task.params.put("num", num);
        task.requestUrl = "https://m.travel-notes.example/ww5/get.php";
        CommonAuth.auth(task);
    }

    @Override
    public void parseLVWRequestTask(HttpDataTask task)
    {
        try
        {
            String result = new String(task.data);
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject != null)
            {
                parseBaseResponse(jsonObject);
                // request type 0 is a refresh
                if (task.requestType == 0)
                {
                    // The clear comes after parseBaseResponse, so if that call throws, the current
                    // list is left unchanged.
                    modelItemList.clear();
                }
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null)
                {
                    // optLong returns 0 when the key is absent, so a response without next_start
                    // sets the cursor to 0, not back to -1.
                    nextStart = data.optLong("next_start");
                    nextPage = data.optLong("next_page");
                    JSONArray array = data.optJSONArray("reply");
                    if (array != null)
                    {
                        int len = array.length();
                        for (int i = 0; i < len; i++)
                        {
                            // An entry that is not a JSON object gives null here; parseJson then
                            // returns false, but the item is still added with reply null.
                            JSONObject obj = array.optJSONObject(i);
                            WengDetailListModelItem modelItem = new WengDetailListModelItem();
                            modelItem.parseJson(obj);
                            modelItemList.add(modelItem);
                        }
                    }
                }
            }
        } catch (JSONException e)
        {
            // Errors are printed and not rethrown, and any items already added before the failure
            // stay in the list.
            e.printStackTrace();
        } catch (WengException e)
        {
            WengExceptionHandler.exceptionHandler(e).handler();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean canLVWRequestNextPage()
    {
        return false;
    }

    public static class WengDetailListModelItem extends ModelItem
    {
        
        public Reply reply;

        public boolean parseJson(JSONObject obj) throws JSONException
        {
            if (obj != null)
            {
                // Gson maps the reply JSON onto a Reply by its field names.
                reply = WengApplication.getInstance().gson.fromJson(obj.toString(), Reply.class);
                return true;
            }

            return false;
        }

    }

}
