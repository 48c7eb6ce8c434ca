/*
 * Stand-in for AMap's com.amap.api.maps.model.LatLngBounds (plain map stand-in, see
 * plainmap.PlainLatLngBounds): the corners of an area.
 */
package com.amap.api.maps.model;

import plainmap.PlainLatLngBounds;

public class LatLngBounds extends PlainLatLngBounds<LatLng> {

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		super(southwest, northeast);
	}
}
