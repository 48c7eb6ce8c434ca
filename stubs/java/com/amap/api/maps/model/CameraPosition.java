/*
 * Stand-in for AMap's com.amap.api.maps.model.CameraPosition (plain map stand-in, see
 * plainmap.PlainCameraPosition): the centre and zoom level the map shows.
 */
package com.amap.api.maps.model;

import plainmap.PlainCameraPosition;

public class CameraPosition extends PlainCameraPosition<LatLng> {

	public CameraPosition(LatLng target, float zoom) {
		super(target, zoom);
	}
}
