/*
 * Holds the signed-in user's identity, tokens and a few preferences, mirrored to key-value storage
 * through ConfigUtility under the PRE_ keys. loadUserInfo fills every field from storage, with
 * defaults for absent keys. saveLoginInfo and the setters write storage first and then the field,
 * while registerUserInfo changes only the fields. clearUserInfo removes the identity and token
 * keys but leaves the first-start, image-save and push settings. A user counts as signed in only
 * when uid, access token and token secret are all non-empty.
 */
package com.calterio.wengweng.common;

import android.text.TextUtils;

import com.fo.export.model.ModelItem;
import com.calterio.uniloginsdk.model.UniLoginAccountModelItem;
import com.calterio.wengweng.utils.ConfigUtility;

public class LoginUserInfo extends ModelItem {

    public boolean mIsFirstStart;//用户是否是第一次启动应用
    public String mEmail;
    public String mUid;
    public String mUname;
    public String mUlogo;
    public int mUgender;
    public String mAccessToken;
    public String mTokenSecret;
    public boolean mIsSaveOrigin;
    public boolean mIsSaveFilter;
    public String mPushNowTime;
    public int mPushAllTime;

    public static final String PRE_NAME = "wengweng";

    public static final String PRE_LOGIN_EMAIL = "login_email";
    public static final String PRE_LOGIN_UID = "login_uid";
    public static final String PRE_LOGIN_UNAME = "login_uname";
    public static final String PRE_LOGIN_ULOGO = "login_ulogo";
    public static final String PRE_LOGIN_GENDER = "login_gender";
    public static final String PRE_ACCESS_TOKEN = "access_token";
    public static final String PRE_TOKEN_SECRET = "token_secret";
    
    public static final String PRE_FIRST_START = "first_start";//用户是否是第一次启动应用标记
    
    public static final String PRE_SAVE_ORIGIN = "save_origin"; //保存原图
    public static final String PRE_SAVE_FILTER = "save_filter"; //保存特效图
    
    public static final String PRE_PUSH_ALLTIME = "push_alltime"; //推送免打扰时间
    
    public static final String PRE_PUSH_NOWTIME = "push_nowtime"; //推送免打扰时间
    
    @Override
    public String toString() {
        return "LoginUserInfo [mEmail=" + mEmail + ", mUid=" + mUid + ", mUname=" + mUname + ", mUlogo=" + mUlogo
                + ", mUgender=" + mUgender + ", mAccessToken=" + mAccessToken + ", mTokenSecret=" + mTokenSecret
                + ", mIsFirstStart=" + mIsFirstStart + ", mIsSaveOrigin=" + mIsSaveOrigin + ", mIsSaveFilter="
                + mIsSaveFilter + ", mPushNowTime=" + mPushNowTime + ", mPushAllTime=" + mPushAllTime + "]";
    }

    public boolean isLogin() {
        // TextUtils.isEmpty treats null and "" alike, so either default leaves the user signed
        // out.
        return !TextUtils.isEmpty(mUid) && !TextUtils.isEmpty(mAccessToken) && !TextUtils.isEmpty(mTokenSecret);
    }

    /**
     * Copies the account data into this user info without persisting it.
     */
    public boolean registerUserInfo(UniLoginAccountModelItem accountModelItem) {
        // A null account leaves every field unchanged but still returns true; email is never set
        // here.
        if(accountModelItem != null){
            mUid = accountModelItem.getUid();
            mUname = accountModelItem.getUname();
            mUlogo = accountModelItem.getHeader();
            mUgender = accountModelItem.getGender();
            mAccessToken = accountModelItem.getToken();
            mTokenSecret = accountModelItem.getTokenSecret();
        }
        return true;
    }
    
    public boolean loadUserInfo() {
        // get userModelItem info from SharedPreferences
        mEmail = ConfigUtility.getString(LoginUserInfo.PRE_LOGIN_EMAIL, "");
        mUid = ConfigUtility.getString(LoginUserInfo.PRE_LOGIN_UID, "");
        mUname = ConfigUtility.getString(LoginUserInfo.PRE_LOGIN_UNAME, "");
        mUlogo = ConfigUtility.getString(LoginUserInfo.PRE_LOGIN_ULOGO, "");
        mUgender = ConfigUtility.getInt(LoginUserInfo.PRE_LOGIN_GENDER, 0);
        // The tokens default to null while the name fields default to "", and isLogin treats both
        // as empty.
        mAccessToken = ConfigUtility.getString(LoginUserInfo.PRE_ACCESS_TOKEN, null);
        mTokenSecret = ConfigUtility.getString(LoginUserInfo.PRE_TOKEN_SECRET, null);
        /**
         * load preference stored first start flag
         * */
        mIsFirstStart = ConfigUtility.getBoolean(LoginUserInfo.PRE_FIRST_START, true);
        
        // Both image-save options are on when never set.
        mIsSaveOrigin = ConfigUtility.getBoolean(LoginUserInfo.PRE_SAVE_ORIGIN, true);
        mIsSaveFilter = ConfigUtility.getBoolean(LoginUserInfo.PRE_SAVE_FILTER, true);
        
        mPushNowTime = ConfigUtility.getString(LoginUserInfo.PRE_PUSH_NOWTIME, "");
        mPushAllTime = ConfigUtility.getInt(LoginUserInfo.PRE_PUSH_ALLTIME, 0); 
        
        // The result depends only on uid and the two tokens, not on name or email.
        return isLogin();
    }

    public boolean saveLoginInfo(LoginUserInfo userModelItem) {

        // Null input returns false and touches neither storage nor fields.
        if (userModelItem == null) {
            return false;
        }

        // 需要刷新当前用户的身份信息，try to persist
        ConfigUtility.putString(LoginUserInfo.PRE_LOGIN_UID, userModelItem.mUid);
        ConfigUtility.putString(LoginUserInfo.PRE_LOGIN_UNAME, userModelItem.mUname);
        ConfigUtility.putString(LoginUserInfo.PRE_LOGIN_ULOGO, userModelItem.mUlogo);
        ConfigUtility.putInt(LoginUserInfo.PRE_LOGIN_GENDER, userModelItem.mUgender);
        ConfigUtility.putString(LoginUserInfo.PRE_ACCESS_TOKEN, userModelItem.mAccessToken);
        ConfigUtility.putString(LoginUserInfo.PRE_TOKEN_SECRET, userModelItem.mTokenSecret);

        // Fields are copied only after storage is written; email and the preference fields are not
        // saved here, and setLoginEmail stores email on its own.
        mUid = userModelItem.mUid;
        mUname = userModelItem.mUname;
        mUlogo = userModelItem.mUlogo;
        mUgender = userModelItem.mUgender;
        mAccessToken = userModelItem.mAccessToken;
        mTokenSecret = userModelItem.mTokenSecret;

        return true;
    }

    public void clearUserInfo() {

        // Email is removed here too, even though saveLoginInfo never writes it.
        ConfigUtility.remove(LoginUserInfo.PRE_LOGIN_EMAIL);        
        ConfigUtility.remove(LoginUserInfo.PRE_LOGIN_UID);
        ConfigUtility.remove(LoginUserInfo.PRE_LOGIN_UNAME);
        ConfigUtility.remove(LoginUserInfo.PRE_LOGIN_ULOGO);
        ConfigUtility.remove(LoginUserInfo.PRE_LOGIN_GENDER);
        ConfigUtility.remove(LoginUserInfo.PRE_ACCESS_TOKEN);
        ConfigUtility.remove(LoginUserInfo.PRE_TOKEN_SECRET);
        
        // After this, isLogin returns false, while the preference fields keep their values.
        mEmail = null; 
        mUid = null;
        mUname = null;
        mUlogo = null;
        mUgender = 0;
        mAccessToken = null;
        mTokenSecret = null;
    }
    
    public void setLoginEmail(String email) {
        ConfigUtility.putString(LoginUserInfo.PRE_LOGIN_EMAIL, email);
        mEmail = email;
    }

    /**
     * Each setter writes storage and then the field, so a later loadUserInfo returns the same
     * value.
     */
    public void setUserInfo(String uname, String ulogo) {
        setUserName(uname);
        setUserLogo(ulogo);
    }
    
    public void setUserName(String uname) {
        ConfigUtility.putString(LoginUserInfo.PRE_LOGIN_UNAME, uname);
        mUname = uname;
    }
    
    public void setUserLogo(String ulogo) {
        ConfigUtility.putString(LoginUserInfo.PRE_LOGIN_ULOGO, ulogo);
        mUlogo = ulogo;
    }
    
    public void setFirstStart(boolean firstStart) {
        ConfigUtility.putBoolean(LoginUserInfo.PRE_FIRST_START, firstStart);
        mIsFirstStart = firstStart;
    }
    
    public void setSaveOriginImage(boolean isSave) {
        ConfigUtility.putBoolean(LoginUserInfo.PRE_SAVE_ORIGIN, isSave);
        mIsSaveOrigin = isSave;
    }
    
    public void setSaveFilterImage(boolean isSave) {
        ConfigUtility.putBoolean(LoginUserInfo.PRE_SAVE_FILTER, isSave);
        mIsSaveFilter = isSave;
    }
    
    /**
     * Both push settings are always written together, the first as a string and the second as an
     * int.
     */
    public void setPushTime(String nowTime, int allTime) {
        ConfigUtility.putString(LoginUserInfo.PRE_PUSH_NOWTIME, nowTime);
        ConfigUtility.putInt(LoginUserInfo.PRE_PUSH_ALLTIME, allTime);
        mPushNowTime = nowTime;
        mPushAllTime = allTime;
    }
}
