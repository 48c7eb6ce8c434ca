/*
 * Stand-in for Play services'
 * com.google.android.gms.common.GooglePlayServicesNotAvailableException: thrown by the Google
 * map stand-in's MapsInitializer.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		this.errorCode = errorCode;
	}
}
