/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.CameraPosition (plain map
 * stand-in): the centre and zoom level the map shows.
 */
package com.google.android.gms.maps.model;

public class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
