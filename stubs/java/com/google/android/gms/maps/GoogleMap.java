/*
 * Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (Play services are missing
 * here; GooglePlayServicesUtil says so and the app takes the AMap path): a plain map object that
 * keeps its markers, camera position and listeners. Its MapView draws the markers' icons through
 * a linear Projection and turns a tap into a marker click (on a marker's icon) or a map click,
 * and a long press into a map long click, at the touched point.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	static final float MIN_ZOOM = 2;
	static final float MAX_ZOOM = 21;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng latLng);
	}

	private final View view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 10);
	private int markerCount;

	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMapClickListener onMapClickListener;
	private OnMapLongClickListener onMapLongClickListener;

	GoogleMap(View view) {
		this.view = view;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/** Kept; the stand-in shows no info windows to click. */
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + (markerCount++), options.getPosition(), options.getIcon());
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public void clear() {
		markers.clear();
		view.invalidate();
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.applyTo(cameraPosition);
		view.invalidate();
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public Projection getProjection() {
		return new Projection(cameraPosition, view.getWidth(), view.getHeight());
	}

	private Rect bounds(Marker marker, Projection projection) {
		Point p = projection.toScreenLocation(marker.getPosition());
		int half = (int) (24 * view.getResources().getDisplayMetrics().density);
		Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
		if (icon != null && !icon.isRecycled()) {
			return new Rect(p.x - icon.getWidth() / 2, p.y - icon.getHeight(), p.x + (icon.getWidth() + 1) / 2, p.y);
		}
		return new Rect(p.x - half, p.y - 2 * half, p.x + half, p.y);
	}

	void click(Point point) {
		Projection projection = getProjection();
		for (int i = markers.size() - 1; i >= 0; i--) {
			if (bounds(markers.get(i), projection).contains(point.x, point.y)) {
				if (onMarkerClickListener != null) {
					onMarkerClickListener.onMarkerClick(markers.get(i));
				}
				return;
			}
		}
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(projection.fromScreenLocation(point));
		}
	}

	void longClick(Point point) {
		if (onMapLongClickListener != null) {
			onMapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(point));
		}
	}

	void draw(Canvas canvas) {
		Projection projection = getProjection();
		for (Marker marker : markers) {
			Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
			if (icon != null && !icon.isRecycled()) {
				Rect r = bounds(marker, projection);
				canvas.drawBitmap(icon, r.left, r.top, null);
			}
		}
	}
}
