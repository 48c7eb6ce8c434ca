/*
 * Controls the push-service lifecycle and records the ids from a successful bind. startWork,
 * stopWork and resumeWork each run their PushManager calls on a new background thread using the
 * application context, so they return before the service has changed state. startWork reads its
 * key from the manifest meta-data via getMetaValue. PushReceiver calls SavePushConfig once a bind
 * succeeds.
 */
package com.calterio.wengweng.common.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.baidu.android.pushservice.PushManager;
import com.calterio.wengweng.ShareConfig;
import com.calterio.wengweng.WengApplication;

public class PushUtils {

    public static final String TAG = PushUtils.class.getSimpleName();
    
    /**
     * The key comes from the manifest meta-data entry api_key; if that lookup yields null, null is
     * passed to startWork.
     */
    public static void startWork(){
        Context c = WengApplication
				.getInstance().getApplicationContext();

        new Thread(new Runnable() {
            @Override
            public void run() {
                PushManager.startWork(c,
                        0, getMetaValue(c, "api_key"));
            }
        }).start();
    }
    
    public static void stopWork(){
    	Context c = WengApplication
				.getInstance().getApplicationContext();

        new Thread(new Runnable() {
            @Override
            public void run() {
                PushManager.unbind(c);
                PushManager.stopWork(c);
            }
        }).start();
    }
    
    public static void resumeWork(){
    	Context c = WengApplication
				.getInstance().getApplicationContext();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Resumes only when push is currently disabled, so repeated calls add nothing.
                if (!PushManager.isPushEnabled(c.getApplicationContext())) {
                    PushManager.resumeWork(c.getApplicationContext());
                }
            }
        }).start();
        
    }

    /**
     * Returns null if either argument is null, the package is not found, there is no meta-data
     * bundle, or the key is absent.
     */
    public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return apiKey;
    }

    /**
     * Overwrites the shared static ShareConfig fields on each successful bind, so they always hold
     * the latest ids.
     */
    public static void SavePushConfig(String appid,String channelid,String userid){
        ShareConfig.BAIDU_CHANNEL_ID = channelid;
        ShareConfig.BAIDU_USER_ID = userid;
        ShareConfig.BAIDU_PUSH_APPID = appid;
    }
    
}
