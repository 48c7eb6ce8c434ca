/*
 * Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat platform (WeChat, to a friend);
 * behaviour and the common share fields in cn.sharesdk.framework.Platform. Its ShareParams adds
 * the share type.
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context, NAME);
	}

	@Override
	public Platform.ShareParams newShareParams() {
		return new ShareParams();
	}

	public static class ShareParams extends Platform.ShareParams {
		public int shareType;
	}
}
