/*
 * Stand-in for Google Maps' com.google.android.gms.maps.MapsInitializer (plain map stand-in): Play
 * services are missing here, so it fails as it does without them.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class MapsInitializer {

	/**
	 * Always throws, unlike Google Maps, which throws only when Play services are not available on
	 * the device.
	 */
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
		throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
	}
}
