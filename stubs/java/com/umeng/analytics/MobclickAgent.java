/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): the statistics service is not
 * available here, so page, session and event reports are accepted and dropped.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Every method has an empty body, so no session, page or event is recorded or sent, unlike Umeng's
 * MobclickAgent, which records them for upload.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
