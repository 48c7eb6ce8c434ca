/*
 * Stand-in for AMap's com.amap.api.maps.model.VisibleRegion (plain map stand-in): the area the
 * map view shows.
 */
package com.amap.api.maps.model;

public class VisibleRegion {

	/**
	 * Only the bounds exist here, whereas AMap's region also carries the four corner points
	 * nearLeft, nearRight, farLeft and farRight.
	 */
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
