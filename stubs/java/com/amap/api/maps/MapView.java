/*
 * Stand-in for AMap's com.amap.api.maps.MapView: the plain map view of plainmap.PlainMapView
 * (shared with the Google Maps stand-in) holding an AMap.
 */
package com.amap.api.maps;

import android.content.Context;

import plainmap.PlainMapView;

public class MapView extends PlainMapView<AMap> {

	public MapView(Context context) {
		super(context);
	}

	@Override
	protected AMap newMap() {
		return new AMap(this);
	}
}
