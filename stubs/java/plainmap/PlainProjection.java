/*
 * Shared part of the two plain map stand-ins (see PlainMap), no vendor's class: a linear projection
 * around the camera's centre, 256 << zoom pixels for 360 degrees. Each vendor's Projection extends
 * it and makes its own LatLng and VisibleRegion (R).
 */
package plainmap;

import android.graphics.Point;

public abstract class PlainProjection<L extends PlainLatLng, R> {

	private final PlainCameraPosition<L> camera;
	private final int width;
	private final int height;

	protected PlainProjection(PlainCameraPosition<L> camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	protected abstract L newLatLng(double latitude, double longitude);

	protected abstract R newVisibleRegion(L southwest, L northeast);

	/**
	 * Degrees per pixel are the same at every latitude, unlike Google Maps' Mercator projection,
	 * so points far north or south land elsewhere.
	 */
	private double degreesPerPixel() {
		return 360 / (256 * Math.pow(2, camera.zoom));
	}

	public L fromScreenLocation(Point point) {
		double d = degreesPerPixel();
		return newLatLng(camera.target.latitude - (point.y - height / 2.0) * d,
				camera.target.longitude + (point.x - width / 2.0) * d);
	}

	public Point toScreenLocation(L latLng) {
		double d = degreesPerPixel();
		return new Point((int) Math.round(width / 2.0 + (latLng.longitude - camera.target.longitude) / d),
				(int) Math.round(height / 2.0 - (latLng.latitude - camera.target.latitude) / d));
	}

	public R getVisibleRegion() {
		return newVisibleRegion(fromScreenLocation(new Point(0, height)),
				fromScreenLocation(new Point(width, 0)));
	}
}
