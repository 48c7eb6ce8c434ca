/*
 * Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ platform (QQ); behaviour and the share fields
 * in cn.sharesdk.framework.Platform.
 */
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	public QQ(Context context) {
		super(context, NAME);
	}

	@Override
	public Platform.ShareParams newShareParams() {
		return new ShareParams();
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
