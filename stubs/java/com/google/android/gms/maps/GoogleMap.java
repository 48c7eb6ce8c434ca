/*
 * Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (Play services are missing here;
 * GooglePlayServicesUtil says so and the app takes the AMap path): the plain map of
 * plainmap.PlainMap (markers, camera, listeners, clicks; shared with the AMap stand-in) with Google
 * Maps' types and listener interfaces, zoom 2 to 21 and marker ids m0, m1…
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import plainmap.PlainMap;

public class GoogleMap
		extends PlainMap<LatLng, Marker, CameraUpdate, CameraPosition, Projection, UiSettings> {

	public interface OnMarkerClickListener extends MarkerClickListener<Marker> {
	}

	public interface OnInfoWindowClickListener extends InfoWindowClickListener<Marker> {
	}

	public interface OnMapClickListener extends MapClickListener<LatLng> {
	}

	public interface OnMapLongClickListener extends MapLongClickListener<LatLng> {
	}

	private int markerCount;

	GoogleMap(View view) {
		super(view, 2, 21, new LatLng(0, 0), new UiSettings());
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		return add(new Marker("m" + (markerCount++), options.getPosition(), options.getIcon()));
	}

	@Override
	protected CameraPosition newCameraPosition(LatLng target, float zoom) {
		return new CameraPosition(target, zoom);
	}

	@Override
	protected Projection newProjection(CameraPosition camera, int width, int height) {
		return new Projection(camera, width, height);
	}
}
