/*
 * Fetches the platform list again on every show and labels each entry, then runs share for the
 * platform picked. Icon and title are read when show runs and the callbacks when an item is
 * tapped, so the setters must be called before that.
 */
package com.calterio.wengweng.widget.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

/**
 * Share sheet: lists the platforms ShareSDK offers; for the one picked it makes that platform's
 * ShareParams, lets the customize callback fill them and shares, the platform reporting the
 * result to the callback. The sheet has no edit page, so every share goes out directly (silent).
 */
public class OnekeyShare {

    private static final HashMap<String, String> PLATFORM_LABELS = new HashMap<String, String>();

    static {
        // Display names keyed by ShareSDK platform name; a platform missing here is listed under
        // its own name.
        PLATFORM_LABELS.put(Wechat.NAME, "微信");
        PLATFORM_LABELS.put(WechatMoments.NAME, "朋友圈");
        PLATFORM_LABELS.put(SinaWeibo.NAME, "新浪微博");
        PLATFORM_LABELS.put(QQ.NAME, "QQ");
        PLATFORM_LABELS.put(QZone.NAME, "QQ空间");
    }

    private int mIconRes;
    private String mTitle;
    private ShareContentCustomizeCallback mCustomizeCallback;
    private PlatformActionListener mCallback;

    public void setSilent(boolean silent) {
        // Nothing to switch: this sheet always shares without an edit page.
    }

    /** Icon and title shown at the top of the sheet. */
    public void setNotification(int iconRes, String title) {
        mIconRes = iconRes;
        mTitle = title;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        mCustomizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        mCallback = callback;
    }

    public void show(Context context) {
        // platforms and labels share their indexes, so the dialog's which maps straight back to
        // the platform that was picked.
        final Platform[] platforms = ShareSDK.getPlatformList(context);
        String[] labels = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            String label = PLATFORM_LABELS.get(platforms[i].getName());
            labels[i] = label != null ? label : platforms[i].getName();
        }
        // An icon of 0 or a null title leaves that part out of the dialog header.
        new AlertDialog.Builder(context).setIcon(mIconRes).setTitle(mTitle)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(platforms[which]);
                    }
                }).show();
    }

    private void share(Platform platform) {
        Platform.ShareParams params = platform.newShareParams();
        // Without a customize callback, the params stay exactly as newShareParams made them.
        if (mCustomizeCallback != null) {
            mCustomizeCallback.onShare(platform, params);
        }
        // The listener is set just before share so this sheet's callback gets the result; it is
        // null if setCallback was never called.
        platform.setPlatformActionListener(mCallback);
        platform.share(params);
    }
}
