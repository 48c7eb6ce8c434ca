/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the account a platform authorized,
 * kept in the app's private preferences. The user id is made on this machine from the platform
 * name and a random id stored once; every authorization issues a new random token.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PlatformDb {

	private final SharedPreferences prefs;
	private final String platformName;

	PlatformDb(Context context, String platformName) {
		this.prefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
		this.platformName = platformName;
	}

	/** Null until the platform was authorized. */
	public String getUserId() {
		return prefs.getString("userid", null);
	}

	public String getToken() {
		return prefs.getString("token", null);
	}

	public String getUserName() {
		return prefs.getString("username", null);
	}

	boolean isValid() {
		return getToken() != null;
	}

	void authorize() {
		String userId = getUserId();
		if (userId == null) {
			userId = platformName.toLowerCase() + "_" + UUID.randomUUID().toString().substring(0, 8);
		}
		prefs.edit().putString("userid", userId)
				.putString("username", platformName + "_" + userId.substring(userId.length() - 6))
				.putString("token", UUID.randomUUID().toString().replace("-", "")).commit();
	}
}
