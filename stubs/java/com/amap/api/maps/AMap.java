/*
 * Stand-in for AMap's com.amap.api.maps.AMap (the map service is not reachable here): the plain map
 * of plainmap.PlainMap (markers, camera, listeners, clicks; shared with the Google Maps stand-in)
 * with AMap's types and listener interfaces, zoom 3 to 20 and marker ids Marker1, Marker2…
 */
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import plainmap.PlainMap;

public class AMap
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

	AMap(View view) {
		super(view, 3, 20, new LatLng(0, 0), new UiSettings());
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
		return add(new Marker("Marker" + (++markerCount), options.getPosition(), options.getIcon()));
	}

	/**
	 * Every added marker is returned here, whatever the camera shows, whereas AMap returns only
	 * the markers inside the visible area.
	 */
	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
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
