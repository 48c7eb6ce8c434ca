/*
 * Stand-in for Baidu push (com.baidu.android.pushservice.PushManager). No push server is
 * reachable here. startWork answers as the service does: it binds and sends the app the
 * "com.baidu.android.pushservice.action.RECEIVE" broadcast with method "method_bind", error_msg
 * 0 and content {"response_params":{"appid","channel_id","user_id"}} (a non-zero error_msg and
 * no ids when no api key is given). The ids are made on this machine once and kept in the app's
 * private preferences; stopWork / resumeWork switch what isPushEnabled says.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public class PushManager {

	private static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("baidu_pushservice", Context.MODE_PRIVATE);
	}

	/**
	 * The loginType argument is ignored here, so apiKey is always read as an api key, whereas
	 * Baidu's service uses the login type to decide how to read it.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		JSONObject content = new JSONObject();
		try {
			if (TextUtils.isEmpty(apiKey)) {
				intent.putExtra("error_msg", 10001);
				content.put("error_msg", "invalid api key");
			} else {
				SharedPreferences prefs = prefs(context);
				Random random = new Random();
				if (!prefs.contains("channel_id")) {
					prefs.edit().putString("channel_id", Long.toString(Math.abs(random.nextLong() % 10000000000000000L)))
							.putString("user_id", Long.toString(Math.abs(random.nextLong() % 1000000000000000000L))).commit();
				}
				prefs.edit().putBoolean("enabled", true).commit();
				JSONObject params = new JSONObject();
				params.put("appid", Integer.toString(apiKey.hashCode() & 0x7fffffff));
				params.put("channel_id", prefs.getString("channel_id", ""));
				params.put("user_id", prefs.getString("user_id", ""));
				content.put("response_params", params);
				intent.putExtra("error_msg", 0);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		intent.putExtra("content", content.toString().getBytes());
		context.sendBroadcast(intent);
	}

	/** The ids belong to this device and app; unbinding keeps them for the next bind. */
	public static void unbind(Context context) {
	}

	public static void stopWork(Context context) {
		prefs(context).edit().putBoolean("enabled", false).commit();
	}

	public static void resumeWork(Context context) {
		prefs(context).edit().putBoolean("enabled", true).commit();
	}

	public static boolean isPushEnabled(Context context) {
		return prefs(context).getBoolean("enabled", false);
	}
}
