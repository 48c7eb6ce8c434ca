/*
 * Static helpers over the app's default SharedPreferences, fetched through the WengApplication
 * instance on every call, so that instance must exist before any method runs. Reads take a default
 * for an absent key. Each write opens an editor, changes one key (setCoordinate changes two) and
 * commits at once, ignoring commit's boolean result.
 */
package com.calterio.wengweng.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.common.LoginUserInfo;

/**
 * Static access to the app's settings. They live in the default shared preferences file, the
 * one the preference screens write, so values set there are the ones read here.
 */
public class ConfigUtility {

	private static final String PRE_LATITUDE = "latitude";
	private static final String PRE_LONGITUDE = "longitude";

	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(WengApplication.getInstance());
	}

	/**
	 * An absent key reads as "".
	 */
	public static String getString(String key) {
		return getString(key, "");
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void putString(String key, String value) {
		// commit() writes to storage before it returns, on the calling thread.
		getPreferences().edit().putString(key, value).commit();
	}

	public static void putInt(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public static void putBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static void remove(String key) {
		getPreferences().edit().remove(key).commit();
	}

	/**
	 * Removes every key in the default file, including the first-start flag and the stored
	 * coordinates.
	 */
	public static void clear() {
		getPreferences().edit().clear().commit();
	}

	public static void setFisrtStart(boolean firstStart) {
		putBoolean(LoginUserInfo.PRE_FIRST_START, firstStart);
	}

	/**
	 * Stored as text, the form the readers of "latitude"/"longitude" take them in.
	 */
	public static void setCoordinate(double lat, double lng) {
		// Both keys go in one commit, so latitude and longitude are saved together. For example,
		// 31.5 and 121.25 are stored as "31.5" and "121.25", which WengUtils.isMainland parses
		// back with Double.parseDouble.
		getPreferences().edit().putString(PRE_LATITUDE, String.valueOf(lat))
				.putString(PRE_LONGITUDE, String.valueOf(lng)).commit();
	}
}
