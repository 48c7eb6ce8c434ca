package com.calterio.wengweng.common;

import android.content.Context;
import android.text.TextUtils;

import com.fo.export.util.StringUtils;

import java.util.HashMap;

public class WengwengAction {

    public void perform(Context context){
        mContext = context;
    }

    public static WengwengAction actionWithUrl(String urlString) {
        WengwengAction action = null;

        // contains() accepts the prefix anywhere in the string, and replaceFirst swaps only its
        // first occurrence.
        if (!TextUtils.isEmpty(urlString) && urlString.contains(ActionPrefix)) {

            urlString = urlString.replaceFirst(ActionPrefix, "http://");
            
            HashMap<String, String> query = StringUtils.parseUrl(urlString);
            String actionClass = query.get(ActionClassKey);
            if(!TextUtils.isEmpty(actionClass))
            {
                if(actionClass.equals(Navigator)) {
                    action = new NavigatorAction();
                } else if (actionClass.equals(Applink)) {
                    action = null;
                }else if(actionClass.equals(Hyperlink)) {
                    action = null;
                }
                if(null != action) {
                    // The "ac" entry is dropped so that mQuery holds only the action's own
                    // arguments, such as the "sc" or "hl" keys below.
                    query.remove(ActionClassKey);
                    action.mQuery = query;
                }
            }
        }
        return action;
    }

    protected Context mContext;
    protected HashMap<String, String> mQuery;


    public static final String ActionPrefix = "wengweng://";

    public static final String ActionClassKey = "ac";
    public static final String AppstoreUrlKey = "al";
    public static final String AppKey = "ak";
    public static final String AppNotFoundTitleKey = "nt";
    public static final String AppNotFoundUrlKey = "nl";
    public static final String ShortClassNameKey = "sc";
    public static final String HyperlinkUrlKey = "hl";
    public static final String ShareKey = "type";

    public static final String Navigator = "Navigator";
    public static final String Applink = "App";
    public static final String Hyperlink = "Hyperlink";
}
