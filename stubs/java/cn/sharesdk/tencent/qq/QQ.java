/*
 * Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ platform (QQ); behaviour in
 * cn.sharesdk.framework.Platform. Its ShareParams has the fields the app fills.
 */
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	public QQ(Context context) {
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
		public String imageUrl;

		@Override
		protected boolean hasContent() {
			return any(title, text, titleUrl, imageUrl);
		}
	}
}
