/*
 * Stand-in for AMap's com.amap.api.maps.CameraUpdate (plain map stand-in, see
 * plainmap.PlainCameraUpdate): a move of the camera, made by CameraUpdateFactory.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

import plainmap.PlainCameraUpdate;

public class CameraUpdate extends PlainCameraUpdate<LatLng> {

	CameraUpdate(LatLng target, float zoom) {
		super(target, zoom);
	}
}
