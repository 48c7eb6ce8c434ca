/*
 * Stand-in for ShareSDK's cn.sharesdk.tencent.qzone.QZone platform (QQ Zone); behaviour and the
 * common share fields in cn.sharesdk.framework.Platform. Its ShareParams adds the site and comment.
 */
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public static final String NAME = "QZone";

	public QZone(Context context) {
		super(context, NAME);
	}

	@Override
	public Platform.ShareParams newShareParams() {
		return new ShareParams();
	}

	public static class ShareParams extends Platform.ShareParams {
		public String site;
		public String siteUrl;
		public String comment;
	}
}
