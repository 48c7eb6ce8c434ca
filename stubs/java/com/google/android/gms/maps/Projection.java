/*
 * Stand-in for Google Maps' com.google.android.gms.maps.Projection: the linear projection of
 * plainmap.PlainProjection (shared with the AMap stand-in) giving Google Maps' LatLng and
 * VisibleRegion.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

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
