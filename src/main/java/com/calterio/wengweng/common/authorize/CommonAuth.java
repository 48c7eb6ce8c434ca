/*
 * Prepares an HttpDataTask for a signed request. Each public method returns without change if the
 * task, its URL or its params are null. Otherwise it adds its own fields, fills in the shared
 * client and device fields through comPars and sets userAgent from getUA. It then replaces params
 * with the output of XAuthSign.generateURLParams, signed with the fixed consumer pair and the
 * logged-in user's token and secret. Every field has to be in params before that last call,
 * because only the map it returns is kept on the task.
 */
package com.calterio.wengweng.common.authorize;

import android.os.Build;
import android.text.TextUtils;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.foConst;
import com.calterio.wengweng.WengApplication;

import java.util.HashMap;
import java.util.Locale;

public class CommonAuth {
    private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

    public static void auth(HttpDataTask task) {
        if(task == null || task.requestUrl == null ||
                task.params == null) return;
        
        // The user counts as logged out if either the token or the secret is empty; blank
        // credential fields are then signed along with the rest.
        if(TextUtils.isEmpty(WengApplication.getInstance().LOGIN_USER_INFO.mAccessToken) || 
                TextUtils.isEmpty(WengApplication.getInstance().LOGIN_USER_INFO.mTokenSecret)) {
            task.params.put("x_auth_username", "");
            task.params.put("x_auth_password", "");
        }
        comPars(task.params);
        
        task.userAgent = getUA();
        // httpMethod 0 signs as "GET"; any other value, for example 1, signs as "POST".
        task.params=XAuthSign.generateURLParams(task.httpMethod == 0?"GET":"POST",  
                task.requestUrl, 
                task.params, 
                CONSUMER_KEY, 
                CONSUMER_SECRET, 
                WengApplication.getInstance().LOGIN_USER_INFO.mAccessToken, 
                WengApplication.getInstance().LOGIN_USER_INFO.mTokenSecret);
    }
    
  /**
   * Sends the email and password as x_auth fields, signed with whatever token and secret are
   * stored now, which may be empty before a login.
   */
  public static void genLogin(HttpDataTask task, String email, String pwd) {
      if(task == null || task.requestUrl == null ||
              task.params == null) return;
      
      task.params.put("x_auth_username", email);
      task.params.put("x_auth_password", pwd);
      comPars(task.params);
      
      task.userAgent = getUA();
      task.params=XAuthSign.generateURLParams(task.httpMethod == 0?"GET":"POST",  
              task.requestUrl, 
              task.params, 
              CONSUMER_KEY, 
              CONSUMER_SECRET, 
              WengApplication.getInstance().LOGIN_USER_INFO.mAccessToken, 
              WengApplication.getInstance().LOGIN_USER_INFO.mTokenSecret);
  }
    
    /**
     * soucreType is sent as its decimal string, so 3 becomes "3", beside the third-party id, app
     * key and access token.
     */
    public static void authLogin(HttpDataTask task, String soureId, String appKey, String accessToken, int soucreType){
        if(task == null || task.requestUrl == null ||
                task.params == null) return;
        
        task.params.put("type", String.valueOf(soucreType));
        task.params.put("source_id", soureId);
        task.params.put("app_key", appKey);
        task.params.put("client_access_token", accessToken);
        comPars(task.params);
        
        task.userAgent = getUA();
        task.params=XAuthSign.generateURLParams(task.httpMethod == 0?"GET":"POST",  
                task.requestUrl, 
                task.params, 
                CONSUMER_KEY, 
                CONSUMER_SECRET, 
                WengApplication.getInstance().LOGIN_USER_INFO.mAccessToken, 
                WengApplication.getInstance().LOGIN_USER_INFO.mTokenSecret);
    }
    
    public static void register(HttpDataTask task, String userName, String email, String pwd) {
        if(task == null || task.requestUrl == null ||
                task.params == null) return;
        
        task.params.put("name", userName);
        task.params.put("x_auth_username", email);
        task.params.put("x_auth_password", pwd);
        comPars(task.params);
        
        task.userAgent = getUA();
        task.params=XAuthSign.generateURLParams(task.httpMethod == 0?"GET":"POST",  
                task.requestUrl, 
                task.params, 
                CONSUMER_KEY, 
                CONSUMER_SECRET, 
                WengApplication.getInstance().LOGIN_USER_INFO.mAccessToken, 
                WengApplication.getInstance().LOGIN_USER_INFO.mTokenSecret);
    }
  
    /**
     * HashMap.put overwrites earlier keys, so these shared values replace any same-named entries a
     * caller added. Numbers are turned to text by appending "", and wifi is "1" when
     * IS_CONNECT_WIFI is true, otherwise "0".
     */
    private static void comPars(HashMap<String, String> params) {
      params.put("x_auth_mode","client_auth");
      params.put("version", foConst.VERSION_NAME);
      params.put("client", "21");
      params.put("deviceid", foConst.DEVICE_ID);
      params.put("osversion", Build.VERSION.RELEASE);
      params.put("device", Build.MODEL);
      params.put("screen_scale", foConst.SCREEN_DENSITY+"");
      params.put("screen_width",foConst.SCREEN_WIDTH+"");
      params.put("screen_height",foConst.SCREEN_HEIGHT+"");
      params.put("carrier",WengApplication.getInstance().SERVER_CARRIER+"");
      params.put("oslanguage", Locale.getDefault().getLanguage());
      params.put("from", foConst.CHANNEL_ID);
      params.put("wifi",WengApplication.getInstance().IS_CONNECT_WIFI?"1":"0");
    }
    
    public static String getUA() {
        // If the http.agent property is unset, string concatenation appends the text "null".
        return "mfwappcode/com.calterio.wengweng mfwappver/" + foConst.VERSION_NAME + " mfwsdk/0 " + System.getProperties().getProperty("http.agent");
    }
}
