/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.LatLng (plain map stand-in, see
 * plainmap.PlainLatLng): a point; latitude is clamped to [-90, 90], longitude wrapped to [-180,
 * 180).
 */
package com.google.android.gms.maps.model;

import plainmap.PlainLatLng;

public class LatLng extends PlainLatLng {

	public LatLng(double latitude, double longitude) {
		super(latitude, longitude);
	}
}
