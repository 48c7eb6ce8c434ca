/*
 * Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (plain map stand-in, see
 * plainmap.PlainCameraUpdate): a move of the camera, made by CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

import plainmap.PlainCameraUpdate;

public class CameraUpdate extends PlainCameraUpdate<LatLng> {

	CameraUpdate(LatLng target, float zoom) {
		super(target, zoom);
	}
}
