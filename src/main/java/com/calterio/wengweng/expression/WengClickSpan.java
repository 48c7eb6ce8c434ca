/*
 * Makes a span of message text clickable: it draws the link without an underline in a color chosen
 * by type. On click it turns its type, value and content into an app URL that foAction resolves
 * and performs, or, for tags, hands the value to GetWengTopicAPI. A click does nothing when the
 * context is null or the type matches no case.
 */
package com.calterio.wengweng.expression;

import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fo.export.action.foAction;
import com.calterio.wengweng.api.GetWengTopicAPI;

import java.net.URLEncoder;

public class WengClickSpan extends ClickableSpan{

    public static final int EXP_TYPE_ACTION = 100;
    public static final int EXP_TYPE_AT = 103;
    public static final int EXP_TYPE_MDDLINK = 105;
    public static final int EXP_TYPE_POILINK = 104;
    public static final int EXP_TYPE_USERLINK = 106;

    public static final int EXP_TYPE_TAG = 401;

    private Context mContext;
    private int mType;
    private String mValue;
    /**
     * Depending on the type, mValue carries an id, a URL or a tag, while mContent is the text
     * shown in the span; some link types build their URL from both.
     */
    private String mContent;

    public WengClickSpan(Context context, int _type, String _value, String _content){
        mContext = context;
        mType = _type;
        mValue = _value;
        mContent = _content;
    }

     public String getValue() {
        return mValue;
     }

    public String getContent() {
        return mContent;
    }

     @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        // Default link color; spans of type 101 get a different color, and the underline that the
        // default paint would draw is turned off.
        int color = 0xff65a08a;
        if(mType == 101){
            color = 0xffff8000;
        }
        ds.setColor(color);
    }

    @Override
    public void onClick(View widget) {
        // An empty bundle is passed to each action URL performed here.
        Bundle bundle = new Bundle();
        if(mContext != null){
            switch (mType){
                case EXP_TYPE_ACTION:
                    if(mContext !=null){
                        // The value must be at least 11 characters long, or addTagToUrl throws.
                        String actionUrl = addTagToUrl(mValue);
                        actionWithUrl(actionUrl, bundle);
                    }
                    break;

                case EXP_TYPE_TAG:
                    GetWengTopicAPI.getInstance().request(mContext, mValue);
                    break;

                case EXP_TYPE_AT:
                    // Ids and names are URL-encoded so that characters such as & or spaces in them
                    // don't break the query string.
                    String uid = URLEncoder.encode(mValue);
                    // skip the leading '@'
                    String uname = URLEncoder.encode(mContent.substring(1));
                    String atUrl = "wengweng://message?ac=Navigator&sc=wfp&uid=" + uid + "&uname=" + uname;
                    actionWithUrl(atUrl, bundle);
                    break;

                case EXP_TYPE_USERLINK:
                    uid = URLEncoder.encode(mValue);
                    uname = URLEncoder.encode(mContent);
                    String url = "wengweng://message?ac=Navigator&sc=wfp&uid="+uid+"&uname="+ uname;
                    actionWithUrl(url, bundle);
                    break;

                case EXP_TYPE_POILINK:
                    String pid = URLEncoder.encode(mValue);
                    String pname = URLEncoder.encode(mContent);
                    String pidUrl = "wengweng://message?ac=Navigator&sc=wpd&pid="+pid+"&pname="+ pname;
                    actionWithUrl(pidUrl, bundle);
                    break;

                case EXP_TYPE_MDDLINK:
                    // Only the displayed name goes into this URL; mValue is not used.
                    String mddName = URLEncoder.encode(mContent);
                    String mddUrl = "wengweng://message?ac=Navigator&sc=wdw&mddName=" + mddName;
                    actionWithUrl(mddUrl, bundle);
                    break;

            }
        }
    }

    private void actionWithUrl(String url, Bundle bundle){
        // If the URL maps to no action object, the click is silently ignored.
        foAction.ActionObject ao = foAction.getInstance().actionObjectWithUrl(url);
        if (ao != null) {
            ao.perform(mContext, bundle);
        }
    }

    // inserts "message" as the host right after the "wengweng://" scheme prefix
    private String addTagToUrl(String url){
        StringBuffer sb = new StringBuffer(url);
        sb.insert(11, "message");
        return sb.toString();
    }
}
