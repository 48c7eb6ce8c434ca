/*
 * Action handler that opens a topic detail screen. The action framework first calls
 * initWithUrlAndQueryDic to store the "url", "title", "wengredirect" and "topic" query values.
 * perform later rebuilds the page URL from the stored "url" plus the logged-in user id, a client
 * code and the app version, and launches the screen with extras read from the bundle.
 */
package com.calterio.wengweng.api;

import android.content.Context;
import android.os.Bundle;

import com.fo.export.action.foAction;
import com.fo.export.foConst;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.WengTopicDetailActivity;

import java.util.HashMap;

public class WengActionObject implements foAction.ActionObject {

    private String mUrl;
    private String title;
    private String subUrl;
    private String wengRedirect;
    private String topic;

    @Override
    public void initWithUrlAndQueryDic(String url, HashMap<String, String> queryDic) {
        mUrl = url;
        subUrl = queryDic.get("url");
        title = queryDic.get("title");
        wengRedirect = queryDic.get("wengredirect");
        topic = queryDic.get("topic");
    }

    @Override
    public boolean perform(Context context, Bundle bundle) {
        // Missing extras default to empty strings, so the launched screen never receives null for
        // these three.
        String sName = bundle.getString("wengtitle", "");
        String sMddname = bundle.getString("des", "");
        String sPicurl = bundle.getString("urlpic", "");


        // The stored URL gets more parameters joined with "&", so it is expected to already carry
        // a query string; for example "a.php?id=7" becomes "a.php?id=7&uid=…&client=21&version=…".
        mUrl = subUrl + "&uid=" + WengApplication.getInstance().LOGIN_USER_INFO.mUid +
                "&client=21" + "&version=" + foConst.VERSION_NAME;

        WengTopicDetailActivity.launch(context,topic,title, mUrl, true, sName, sMddname, sPicurl);

        // Always returns false once the screen has been launched.
        return false;
    }


}
