/*
 * Static holder filled at runtime; each field stays null until the push binding is saved.
 */
package com.calterio.wengweng;

/**
 * Push binding of this install, as the push service reported it (PushUtils.SavePushConfig).
 */
public class ShareConfig {

	public static String BAIDU_CHANNEL_ID;
	public static String BAIDU_USER_ID;
	public static String BAIDU_PUSH_APPID;
}
