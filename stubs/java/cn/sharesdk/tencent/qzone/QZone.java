/*
 * Stand-in for ShareSDK's cn.sharesdk.tencent.qzone.QZone platform (QQ Zone); behaviour in
 * cn.sharesdk.framework.Platform. Its ShareParams has the fields the app fills.
 */
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

	public static final String NAME = "QZone";

	public QZone(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public Platform.ShareParams newShareParams() {
		return new ShareParams();
	}

	public static class ShareParams extends Platform.ShareParams {
		public String title;
		public String text;
		public String titleUrl;
		public String site;
		public String siteUrl;
		public String comment;
		public String imageUrl;

		@Override
		protected boolean hasContent() {
			return any(title, text, titleUrl, imageUrl);
		}
	}
}
