/*
 * Stand-in for AMap's com.amap.api.maps.CameraUpdate (plain map stand-in): a move of the camera,
 * made by CameraUpdateFactory. A null target keeps the centre, a NaN zoom keeps the zoom.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdate {

	private final LatLng target;
	private final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition position) {
		return new CameraPosition(target != null ? target : position.target,
				Float.isNaN(zoom) ? position.zoom : Math.max(AMap.MIN_ZOOM, Math.min(AMap.MAX_ZOOM, zoom)));
	}
}
