/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.LatLngBounds (plain map stand-in, see
 * plainmap.PlainLatLngBounds): the corners of an area.
 */
package com.google.android.gms.maps.model;

import plainmap.PlainLatLngBounds;

public class LatLngBounds extends PlainLatLngBounds<LatLng> {

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		super(southwest, northeast);
	}
}
