/*
 * Loads the user ranking screen as one flat list built from grouped JSON. buildLVWRequestTask
 * sends only the query name with authentication, and parseLVWRequestTask passes the decoded text
 * to setRankingListView. That method checks the base response, caches the raw text and records the
 * ranking period's start and end dates. It then writes each rank group into the inherited
 * modelItemList as a title row followed by its user rows. List adapters tell the two row kinds
 * apart by isShowTitle rather than by which fields are filled.
 */
package com.calterio.wengweng.model;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.base.WengBaseResponseModel;
import com.calterio.wengweng.base.exception.WengException;
import com.calterio.wengweng.base.exception.WengExceptionHandler;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.utils.SaveCacheTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingListModel extends WengBaseResponseModel {

    public static final String RANKING_LIST_MODEL = "ranking_list_model";

    public long nextStart = -1;
    public long nextPage = -1;
    /**
     * The date parts stay at -1 until a response carries info.date; they are not reset per
     * response, so a later response without that object keeps the earlier period.
     */
    public int startDay = -1;
    public int startMonth = -1;
    public int startYear = -1;
    public int endDay = -1;
    public int endMonth = -1;
    public int endYear = -1;

    @Override
    public void buildLVWRequestTask(HttpDataTask task) {
        task.httpMethod = 1;
        task.params = new HashMap<String, String>();
        task.params.put("t", "get_user_rank");
        task.requestUrl = "https://m.travel-app.example/ww5/get.php";
        CommonAuth.auth(task);
    }

    @Override
    public void parseLVWRequestTask(HttpDataTask task) {
        String response = new String(task.data);
        setRankingListView(task.requestType, response);
    }

    @Override
    public boolean canLVWRequestNextPage() {
        return false;
    }

    /**
     * One class serves both row kinds: title rows fill title, type, priority, icon, ctime and
     * mtime, while user rows go through parseJson, and the fields of the other kind keep their
     * defaults, such as uid -1 on a title row.
     */
    public static class RankingUsersItem extends ModelItem {
        public static final int TITLE = 1;
        public static final int ITEM = 0;

        public long _id = -1;
        public String title = "";
        public String icon = "";
        public int type = -1;
        public int priority = -1;
        public String ctime = "";
        public String mtime = "";

        public long uid = -1;
        public String uname = "";
        public String ulogo = "";
        public int ugender = -1;
        public String intro = "";
        public String content = "";
        public int isfriend = -1;

        /**
         * Defaults to 0, which equals ITEM, so a row counts as a user row unless it is set to
         * TITLE.
         */
        public int isShowTitle;

        /**
         * Missing keys come back as 0 or the empty string from the opt methods; content and
         * isfriend are read from the nested ext object and keep their defaults "" and -1 when ext
         * is absent. A null argument returns false and changes nothing.
         */
        public boolean parseJson(JSONObject json) throws JSONException {
            if (json != null) {
                uid = json.optLong("uid");
                uname = json.optString("uname");
                ulogo = json.optString("ulogo");
                intro = json.optString("intro");

                JSONObject extJson = json.optJSONObject("ext");
                if (extJson != null) {
                    content = extJson.optString("content");
                    isfriend = extJson.optInt("isfriend");
                }
                return true;
            } else {
                return false;
            }
        }
    }

    public void setRankingListView(int type, String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject != null) {
                parseBaseResponse(responseObject);

                new SaveCacheTask(RANKING_LIST_MODEL, response).execute();

                // Type 0 starts the list afresh; any other type appends the new groups after the
                // existing rows.
                if (type == 0) {
                    modelItemList.clear();
                }

                JSONObject dataObject = responseObject.optJSONObject("data");
                if (dataObject != null) {
                    nextStart = dataObject.optLong("next_start");
                    nextPage = dataObject.optLong("next_page");

                    JSONObject infoJson = dataObject.optJSONObject("info");
                    if (infoJson != null) {
                        JSONObject dateJson = infoJson.optJSONObject("date");
                        if (dateJson != null) {
                            // Inside a present date object, optInt turns a missing day, month or
                            // year into 0, not -1.
                            JSONObject startDateJson = dateJson.optJSONObject("startDate");
                            if (startDateJson != null) {
                                startDay = startDateJson.optInt("day");
                                startMonth = startDateJson.optInt("month");
                                startYear = startDateJson.optInt("year");
                            }

                            JSONObject endDatejson = dateJson.optJSONObject("endDate");
                            if (endDatejson != null) {
                                endDay = endDatejson.optInt("day");
                                endMonth = endDatejson.optInt("month");
                                endYear = endDatejson.optInt("year");
                            }
                        }
                    }

                    // Example: ranks [{title A, users [u1, u2]}, {title B, no users}] yields rows
                    // A-title, u1, u2, B-title; a group whose users key is absent or not an array
                    // adds only its title row.
                    JSONArray ranksArray = dataObject.optJSONArray("ranks");
                    if (ranksArray != null) {
                        int count = ranksArray.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject ranksItemObject = ranksArray.optJSONObject(i);
                            // Entries that are not JSON objects are skipped without adding any
                            // row.
                            if (ranksItemObject != null) {
                                RankingUsersItem userItemTitle = new RankingUsersItem();
                                userItemTitle.isShowTitle = RankingUsersItem.TITLE;
                                userItemTitle.title = ranksItemObject.optString("title");
                                userItemTitle.type = ranksItemObject.optInt("type");
                                userItemTitle.priority = ranksItemObject.optInt("priority");
                                userItemTitle.icon = ranksItemObject.optString("icon");
                                userItemTitle.ctime = ranksItemObject.optString("ctime");
                                userItemTitle.mtime = ranksItemObject.optString("mtime");
                                modelItemList.add(userItemTitle);

                                JSONArray usersArray = ranksItemObject.optJSONArray("users");
                                for (int j = 0; usersArray != null && j < usersArray.length(); ++j) {
                                    JSONObject userItemObject = usersArray.optJSONObject(j);
                                    RankingUsersItem userItem = new RankingUsersItem();
                                    // The result is ignored, so a non-object user entry still adds
                                    // a row with default values such as uid -1 and an empty name.
                                    userItem.parseJson(userItemObject);
                                    userItem.isShowTitle = RankingUsersItem.ITEM;
                                    modelItemList.add(userItem);
                                }
                            }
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
