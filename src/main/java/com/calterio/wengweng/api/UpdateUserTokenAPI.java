/*
 * Sends one authenticated POST asking the server to update the user's token, and listens for the
 * outcome through the data-provider observer callbacks. request() builds the task, lets
 * CommonAuth.auth add to it, registers this object under the task's index, and only then hands the
 * task to the upload provider, so callbacks for that index reach this instance.
 */
package com.calterio.wengweng.api;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.common.authorize.CommonAuth;

import java.util.HashMap;

/**
 * 更新用户token
 */
public class UpdateUserTokenAPI implements DataObserver.DataRequestObserver {

    private int ret;
    private String info;

    public UpdateUserTokenAPI() {
    }

    public void request() {
        // The task names this object as its canceler and carries a single "t" parameter that
        // selects the server action.
        HttpDataTask request = new HttpDataTask();
        request.canceler = this;
        request.httpMethod = 1;
        request.params = new HashMap<String, String>();
        request.params.put("t", "update_token");
        request.requestUrl = "https://m.travelapp.example/ww5/post.php";

        CommonAuth.auth(request);
        // Registration comes before the provider call so that no callback for this index is
        // missed.
        DataObserver.getInstance().addRequestObserver(this, request.index);
        WengApplication.getInstance().WengHttpUploadProvider.request(request);
    }

    @Override
    public void onRequestAdded(DataTask dataTask) {

    }

    @Override
    public void onRequestStart(DataTask dataTask) {

    }

    @Override
    public void onRequestSuccess(DataTask dataTask) {
        HttpDataTask httpDataTask = (HttpDataTask) dataTask;
        // The raw response bytes are decoded with the platform default charset.
        String response = new String(httpDataTask.data);
    }

    @Override
    public void onRequestFailed(DataTask dataTask) {

    }

    @Override
    public void onRequestCanceled(DataTask dataTask) {

    }
}
