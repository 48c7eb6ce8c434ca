/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.LatLng (part of the plain map
 * stand-in, see com.google.android.gms.maps.GoogleMap): a point; latitude is clamped to [-90,
 * 90], longitude wrapped to [-180, 180).
 */
package com.google.android.gms.maps.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90, Math.min(90, latitude));
		this.longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
