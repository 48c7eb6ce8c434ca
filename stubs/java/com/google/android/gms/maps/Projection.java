/*
 * Stand-in for Google Maps' com.google.android.gms.maps.Projection (plain map stand-in): a
 * linear projection around the camera's centre, 256 << zoom pixels for 360 degrees.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {

	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	private double degreesPerPixel() {
		return 360 / (256 * Math.pow(2, camera.zoom));
	}

	public LatLng fromScreenLocation(Point point) {
		double d = degreesPerPixel();
		return new LatLng(camera.target.latitude - (point.y - height / 2.0) * d,
				camera.target.longitude + (point.x - width / 2.0) * d);
	}

	public Point toScreenLocation(LatLng latLng) {
		double d = degreesPerPixel();
		return new Point((int) Math.round(width / 2.0 + (latLng.longitude - camera.target.longitude) / d),
				(int) Math.round(height / 2.0 - (latLng.latitude - camera.target.latitude) / d));
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)),
				fromScreenLocation(new Point(width, 0))));
	}
}
