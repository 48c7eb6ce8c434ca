/*
 * Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (plain map stand-in): a
 * move of the camera, made by CameraUpdateFactory. A null target keeps the centre, a NaN zoom
 * keeps the zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

	private final LatLng target;
	private final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition position) {
		return new CameraPosition(target != null ? target : position.target,
				Float.isNaN(zoom) ? position.zoom : Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom)));
	}
}
