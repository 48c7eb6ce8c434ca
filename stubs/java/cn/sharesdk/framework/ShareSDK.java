/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK: the entry point that hands out the
 * platforms (the five the app shares to and logs in with), one instance per platform.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static Platform[] platforms;

	/**
	 * Always these same five platforms, where the SDK builds its list from the app's ShareSDK
	 * configuration.
	 */
	public static synchronized void initSDK(Context context) {
		if (platforms == null) {
			platforms = new Platform[] { new Wechat(context), new WechatMoments(context),
					new SinaWeibo(context), new QQ(context), new QZone(context) };
		}
	}

	public static Platform[] getPlatformList(Context context) {
		initSDK(context);
		return platforms.clone();
	}

	/** Null for a name no platform has. */
	public static Platform getPlatform(Context context, String name) {
		for (Platform platform : getPlatformList(context)) {
			if (platform.getName().equals(name)) {
				return platform;
			}
		}
		return null;
	}
}
