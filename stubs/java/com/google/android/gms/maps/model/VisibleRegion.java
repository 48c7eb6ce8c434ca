/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.VisibleRegion (plain map
 * stand-in): the area the map view shows.
 */
package com.google.android.gms.maps.model;

/**
 * Holds only latLngBounds, unlike Google Maps' VisibleRegion, which also has the corner points
 * nearLeft, nearRight, farLeft and farRight.
 */
public class VisibleRegion {

	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
