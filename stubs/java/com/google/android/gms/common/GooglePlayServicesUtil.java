/*
 * Stand-in for Play services' com.google.android.gms.common.GooglePlayServicesUtil: Play services
 * are not installed here, so the app's maps take the AMap path.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	/**
	 * Always returns SERVICE_MISSING, unlike Play services, which checks what is installed on the
	 * device.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SERVICE_MISSING;
	}
}
