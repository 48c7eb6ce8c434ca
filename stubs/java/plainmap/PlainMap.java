/*
 * Shared part of the two map SDK stand-ins, AMap's com.amap.api.maps.AMap and Google Maps'
 * com.google.android.gms.maps.GoogleMap (no map service is reachable here), no vendor's class: a
 * plain map object that keeps its markers, camera position and listeners. Its PlainMapView draws
 * the markers' icons through a linear PlainProjection and turns a tap into a marker click (on a
 * marker's icon) or a map click, and a long press into a map long click, at the touched point. Each
 * vendor's map extends it with its own types (L LatLng, M Marker, U CameraUpdate, C CameraPosition,
 * P Projection, S UiSettings), listener interfaces, zoom range and marker ids.
 */
package plainmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class PlainMap<L extends PlainLatLng, M extends PlainMarker<L, ?>,
		U extends PlainCameraUpdate<L>, C extends PlainCameraPosition<L>, P extends PlainProjection<L, ?>, S> {

	/** What each vendor's OnMarkerClickListener declares. */
	public interface MarkerClickListener<M> {
		boolean onMarkerClick(M marker);
	}

	/** What each vendor's OnInfoWindowClickListener declares. */
	public interface InfoWindowClickListener<M> {
		void onInfoWindowClick(M marker);
	}

	/** What each vendor's OnMapClickListener declares. */
	public interface MapClickListener<L> {
		void onMapClick(L latLng);
	}

	/** What each vendor's OnMapLongClickListener declares. */
	public interface MapLongClickListener<L> {
		void onMapLongClick(L latLng);
	}

	private final View view;
	private final float minZoom;
	private final float maxZoom;
	private final S uiSettings;
	protected final List<M> markers = new ArrayList<M>();
	private C cameraPosition;

	protected MarkerClickListener<M> onMarkerClickListener;
	/** Kept; the stand-in shows no info windows to click. */
	protected InfoWindowClickListener<M> onInfoWindowClickListener;
	protected MapClickListener<L> onMapClickListener;
	protected MapLongClickListener<L> onMapLongClickListener;

	/** The camera starts at origin, zoom 10. */
	protected PlainMap(View view, float minZoom, float maxZoom, L origin, S uiSettings) {
		this.view = view;
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
		this.uiSettings = uiSettings;
		this.cameraPosition = newCameraPosition(origin, 10);
	}

	protected abstract C newCameraPosition(L target, float zoom);

	protected abstract P newProjection(C camera, int width, int height);

	public S getUiSettings() {
		return uiSettings;
	}

	/** Adds a marker the vendor's addMarker made. */
	protected M add(M marker) {
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public void clear() {
		markers.clear();
		view.invalidate();
	}

	/**
	 * Google Maps' animateCamera moves the camera smoothly over time; here the camera jumps at
	 * once, through moveCamera.
	 */
	public void moveCamera(U update) {
		cameraPosition = newCameraPosition(update.target != null ? update.target : cameraPosition.target,
				Float.isNaN(update.zoom) ? cameraPosition.zoom : Math.max(minZoom, Math.min(maxZoom, update.zoom)));
		view.invalidate();
	}

	public void animateCamera(U update) {
		moveCamera(update);
	}

	public C getCameraPosition() {
		return cameraPosition;
	}

	public P getProjection() {
		return newProjection(cameraPosition, view.getWidth(), view.getHeight());
	}

	private Rect bounds(M marker, P projection) {
		Point p = projection.toScreenLocation(marker.getPosition());
		int half = (int) (24 * view.getResources().getDisplayMetrics().density);
		Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
		if (icon != null && !icon.isRecycled()) {
			return new Rect(p.x - icon.getWidth() / 2, p.y - icon.getHeight(), p.x + (icon.getWidth() + 1) / 2, p.y);
		}
		return new Rect(p.x - half, p.y - 2 * half, p.x + half, p.y);
	}

	void click(Point point) {
		P projection = getProjection();
		for (int i = markers.size() - 1; i >= 0; i--) {
			if (bounds(markers.get(i), projection).contains(point.x, point.y)) {
				// The listener's result is ignored, while Google Maps, on false, also centres on
				// the marker and opens its info window.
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

	/**
	 * A marker without an icon is not drawn, though Google Maps shows its default pin for it;
	 * bounds still gives it a 48 dp box that takes clicks.
	 */
	void draw(Canvas canvas) {
		P projection = getProjection();
		for (M marker : markers) {
			Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
			if (icon != null && !icon.isRecycled()) {
				Rect r = bounds(marker, projection);
				canvas.drawBitmap(icon, r.left, r.top, null);
			}
		}
	}
}
