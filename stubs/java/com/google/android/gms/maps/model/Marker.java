/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (plain map stand-in, see
 * plainmap.PlainMarker): a marker on the map, known by its id.
 */
package com.google.android.gms.maps.model;

import plainmap.PlainMarker;

public class Marker extends PlainMarker<LatLng, BitmapDescriptor> {

	public Marker(String id, LatLng position, BitmapDescriptor icon) {
		super(id, position, icon);
	}
}
