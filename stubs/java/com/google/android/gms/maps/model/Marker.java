/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (plain map stand-in): a
 * marker on the map, known by its id.
 */
package com.google.android.gms.maps.model;

public class Marker {

	private final String id;
	private final LatLng position;
	private final BitmapDescriptor icon;

	public Marker(String id, LatLng position, BitmapDescriptor icon) {
		this.id = id;
		this.position = position;
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
