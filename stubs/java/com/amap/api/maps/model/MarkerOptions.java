/*
 * Stand-in for AMap's com.amap.api.maps.model.MarkerOptions (plain map stand-in): position and
 * icon of a marker to add.
 */
package com.amap.api.maps.model;

public class MarkerOptions {

	private LatLng position = new LatLng(0, 0);
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
