/*
 * Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments platform (WeChat Moments);
 * behaviour in cn.sharesdk.framework.Platform. Its ShareParams has the fields the app fills.
 */
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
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
		public int shareType;
		public String title;
		public String text;
		public String url;
		public String imageUrl;

		@Override
		protected boolean hasContent() {
			return any(title, text, url, imageUrl);
		}
	}
}
