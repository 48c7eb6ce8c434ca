/*
 * Signs the user out locally after the server reports that the password was changed on the
 * website. It clears the stored credentials, the login SDK session and the config, then starts
 * UnLoginActivity in a fresh task. It also cancels all notifications, removes cookies, stops push
 * work and cancels pending HTTP and upload tasks. Context comes from the application instance, so
 * the handler needs no activity.
 */
package com.calterio.wengweng.base.exception;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.calterio.uniloginsdk.UniLogin;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.UnLoginActivity;
import com.calterio.wengweng.api.UpdatePushTokenAPI;
import com.calterio.wengweng.common.push.PushUtils;
import com.calterio.wengweng.utils.ConfigUtility;

public class ModifiedPasswordByWebsiteExceptionHandler implements ExceptionHandler{

    @Override
    public void handler() {
        Context context = WengApplication.getInstance().getBaseContext();
        WengApplication.getInstance().LOGIN_USER_INFO.clearUserInfo();//清空AccessToken
        UniLogin.Logout();
        
        UpdatePushTokenAPI api = new UpdatePushTokenAPI("", "");
        api.request();
        ConfigUtility.clear();
        
        Intent i = new Intent();
        i.setClass(context, UnLoginActivity.class);
        // NEW_TASK is required when starting from a non-activity context, and together with
        // CLEAR_TASK it replaces the existing back stack, so the user cannot go back to signed-in
        // screens.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("needLoc", true);
        context.startActivity(i);

        // 取消所有通知
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        
        // The sync manager instance is created before CookieManager is used, as older Android
        // releases require.
        CookieSyncManager.createInstance(context.getApplicationContext());
        CookieManager.getInstance().removeAllCookie(); // 移除
        
        // Written after ConfigUtility.clear so this value survives the wipe.
        ConfigUtility.setFisrtStart(false);
        PushUtils.stopWork();
        WengApplication.getInstance().WengHttpProvider.cancelAllTask();
        WengApplication.getInstance().WengHttpUploadProvider.cancelAllTask();
    }
}
