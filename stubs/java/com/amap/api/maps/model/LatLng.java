/*
 * Stand-in for AMap's com.amap.api.maps.model.LatLng (plain map stand-in, see
 * plainmap.PlainLatLng): a point; latitude is clamped to [-90, 90], longitude wrapped to [-180,
 * 180).
 */
package com.amap.api.maps.model;

import plainmap.PlainLatLng;

public class LatLng extends PlainLatLng {

	public LatLng(double latitude, double longitude) {
		super(latitude, longitude);
	}
}
