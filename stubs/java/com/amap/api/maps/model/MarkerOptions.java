/*
 * Stand-in for AMap's com.amap.api.maps.model.MarkerOptions (plain map stand-in, see
 * plainmap.PlainMarkerOptions): position and icon of a marker to add.
 */
package com.amap.api.maps.model;

import plainmap.PlainMarkerOptions;

public class MarkerOptions extends PlainMarkerOptions<MarkerOptions, LatLng, BitmapDescriptor> {

	public MarkerOptions() {
		super(new LatLng(0, 0));
	}
}
