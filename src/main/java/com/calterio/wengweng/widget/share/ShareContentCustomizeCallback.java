/*
 * Callback that receives a ShareSDK platform and its share parameters so the caller can customize
 * them.
 */
package com.calterio.wengweng.widget.share;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
