/*
 * Stand-in for AMap's com.amap.api.maps.Projection: the linear projection of
 * plainmap.PlainProjection (shared with the Google Maps stand-in) giving AMap's LatLng and
 * VisibleRegion.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

import plainmap.PlainProjection;

public class Projection extends PlainProjection<LatLng, VisibleRegion> {

	Projection(CameraPosition camera, int width, int height) {
		super(camera, width, height);
	}

	@Override
	protected LatLng newLatLng(double latitude, double longitude) {
		return new LatLng(latitude, longitude);
	}

	@Override
	protected VisibleRegion newVisibleRegion(LatLng southwest, LatLng northeast) {
		return new VisibleRegion(new LatLngBounds(southwest, northeast));
	}
}
