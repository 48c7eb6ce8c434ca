/*
 * Stand-in for Google Maps' com.google.android.gms.maps.MapView: the plain map view of
 * plainmap.PlainMapView (shared with the AMap stand-in) holding a GoogleMap.
 */
package com.google.android.gms.maps;

import android.content.Context;

import plainmap.PlainMapView;

public class MapView extends PlainMapView<GoogleMap> {

	public MapView(Context context) {
		super(context);
	}

	@Override
	protected GoogleMap newMap() {
		return new GoogleMap(this);
	}
}
