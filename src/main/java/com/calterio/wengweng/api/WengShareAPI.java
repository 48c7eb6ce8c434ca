/*
 * Process-wide share helper that shows the one-key share menu and fills the content for each
 * platform the user picks. showShare stores the context, ShareModel and share type in the
 * singleton's fields. The share library then calls onShare for the chosen platform, and the
 * listener methods report the result. Those callbacks read the shared fields, so a second
 * showShare before the first share finishes replaces the model, type and context that they use.
 */
package com.calterio.wengweng.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.model.ShareModel;
import com.calterio.wengweng.widget.share.OnekeyShare;
import com.calterio.wengweng.widget.share.ShareContentCustomizeCallback;

import java.util.HashMap;

public class WengShareAPI implements ShareContentCustomizeCallback, PlatformActionListener {

    /**
     * Created lazily by the synchronized getInstance and kept for the life of the process.
     */
    private static WengShareAPI instance;

    public static synchronized WengShareAPI getInstance() {
        if (instance == null) {
            instance = new WengShareAPI();
        }

        return instance;
    }

    private WengShareAPI () {

    }

    /**
     * Context from the latest showShare; toast uses it to show messages.
     */
    private Context mContext;
    private ShareModel mShareModel;


    public static final int WENG_SHARE_TYPE_WENG = 1;
    public static final int WENG_SHARE_TYPE_EVENT = 2;

    /**
     * 1是分享的蜂蜂照片，2是分享的活动
     */
    private int mShareType = -1;
    /**
     * 显示分享平台
     */
    public void showShare(Context context, ShareModel shareModel, int shareType) {

        // The fields must be set before oks.show, because the onShare and result callbacks read
        // them later.
        this.mContext = context;
        mShareModel = shareModel;

        this.mShareType = shareType;
        OnekeyShare oks = new OnekeyShare();
        // Silent mode and this object as both the content callback and the action listener send
        // every platform's parameters and results through this class.
        oks.setSilent(true);
        oks.setNotification(R.drawable.logo, context.getString(R.string.app_name));
        oks.setShareContentCustomizeCallback(this);
        oks.setCallback(this);

        try {
            oks.show(context);
        } catch (Exception e) {
            // A failure while showing the menu becomes a toast instead of propagating to the
            // caller.
            toast("分享失败! " + e.getMessage());
        }
    }

    @Override
    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

        // Each branch casts the params to that platform's ShareParams type; the name check ensures
        // the cast matches.
        if (platform.getName().equals(Wechat.NAME)) {
            Wechat.ShareParams sp = (Wechat.ShareParams) paramsToShare;
            sp.shareType = Platform.SHARE_WEBPAGE;
            if (WENG_SHARE_TYPE_WENG == mShareType) {
                // The WeChat title carries no link, because the link goes in sp.url as a web-page
                // share.
                sp.title = getWengShareText(mShareModel.uname, mShareModel.mdd, "");
            } else if (WENG_SHARE_TYPE_EVENT == mShareType) {
                sp.title = getEventShareText(mShareModel.title);
            }
            sp.text = mShareModel.text;
            sp.url = mShareModel.titleUrl;

            sp.imageUrl = mShareModel.imageUrl;


        } else if (platform.getName().equals(WechatMoments.NAME)) {
            WechatMoments.ShareParams sp = (WechatMoments.ShareParams) paramsToShare;
            sp.shareType = Platform.SHARE_WEBPAGE;
            if (WENG_SHARE_TYPE_WENG == mShareType) {
                sp.title = getWengShareText(mShareModel.uname, mShareModel.mdd, "");
            } else if (WENG_SHARE_TYPE_EVENT == mShareType) {
                sp.title = getEventShareText(mShareModel.title);
            }
            sp.text = mShareModel.text;
            sp.url = mShareModel.titleUrl;
            sp.imageUrl = mShareModel.imageUrl;

        } else if (platform.getName().equals(SinaWeibo.NAME)) {
            SinaWeibo.ShareParams sp = (SinaWeibo.ShareParams) paramsToShare;
            if (WENG_SHARE_TYPE_WENG == mShareType) {
                // Weibo has no separate link field here, so the link is appended to the text; for
                // an event "Trip" it becomes the event text followed by titleUrl.
                sp.text = getWengShareText(mShareModel.uname, mShareModel.mdd, mShareModel.titleUrl);
            } else if (WENG_SHARE_TYPE_EVENT == mShareType) {
                sp.text = getEventShareText(mShareModel.title) +  mShareModel.titleUrl;
            }
            sp.imageUrl = mShareModel.imageUrl;

        } else if (platform.getName().equals(QQ.NAME)) {
            QQ.ShareParams sp = (QQ.ShareParams) paramsToShare;
            if (WENG_SHARE_TYPE_WENG == mShareType) {
                sp.title = getWengShareText(mShareModel.uname, mShareModel.mdd, "");
            } else if (WENG_SHARE_TYPE_EVENT == mShareType) {
                sp.title = getEventShareText(mShareModel.title);
            }
            // An empty text is replaced by a single space, so QQ never receives an empty text.
            if (TextUtils.isEmpty(mShareModel.text)) {
                sp.text = " ";
            } else {
                sp.text = mShareModel.text;
            }
            sp.titleUrl = mShareModel.titleUrl;
            sp.imageUrl = mShareModel.imageUrl;


        } else if (platform.getName().equals(QZone.NAME)) {
            QZone.ShareParams sp = (QZone.ShareParams) paramsToShare;
            if (WENG_SHARE_TYPE_WENG == mShareType) {
                // Unlike QQ, the Qzone title for a weng share includes the link.
                sp.title = getWengShareText(mShareModel.uname, mShareModel.mdd, mShareModel.titleUrl);

            } else if (WENG_SHARE_TYPE_EVENT == mShareType) {
                sp.title = getEventShareText(mShareModel.title);
            }

            sp.text = mShareModel.text;
            sp.titleUrl = mShareModel.titleUrl;
            sp.site = "TravelApp";
            sp.siteUrl = "http://www.travelapp.example";
            sp.comment = "traveler";
            sp.imageUrl = mShareModel.imageUrl;

        }
    }

    private String getWengShareText(String uname, String mdd, String titleUrl) {
        // Builds the text from the destination and an optional link suffix; an empty titleUrl
        // gives just the sentence.
        return "分享一张来自" + mdd + "的照片" + titleUrl;
    }

    private String getEventShareText(String title) {
        // Wraps the title in double quotes before the fixed invitation, e.g. "Trip" gives
        // "\"Trip\",来嗡嗡分享你的旅行".
        return "\"" + title + "\",来嗡嗡分享你的旅行";
    }

    @Override
    public void onCancel(Platform platform, int action) {
        toast("取消分享!");
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Only Weibo completions show a success toast; other platforms finish silently.
        if (platform.getName().equals(SinaWeibo.NAME)) {
            toast("分享成功!");

        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        toast("分享失败!" + throwable.getMessage());
    }

    private void toast(final String content) {
        // Posted to the application handler so the Toast is shown on that handler's thread,
        // whichever thread the share callback came from.
        WengApplication.getInstance().getApplicationHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
