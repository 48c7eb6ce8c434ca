/*
 * Stand-in for the CWAC camera library's com.commonsware.cwac.camera.CameraUtils: choosing a
 * preview size among those the camera supports.
 */
package com.commonsware.cwac.camera;

import android.hardware.Camera;

public class CameraUtils {

	/**
	 * The supported size whose aspect ratio is nearest to the view's (turned for a display
	 * orientation of 90 or 270), then whose height is nearest.
	 */
	public static Camera.Size getOptimalPreviewSize(int displayOrientation, int width, int height,
			Camera.Parameters parameters) {
		// The library picks the nearest height among the sizes within an aspect tolerance, while
		// this stub ranks by ratio first and then by height.
		if (displayOrientation == 90 || displayOrientation == 270) {
			int t = width;
			width = height;
			height = t;
		}
		double ratio = (double) width / height;
		Camera.Size result = null;
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			if (result == null) {
				result = size;
				continue;
			}
			double d = Math.abs((double) size.width / size.height - ratio);
			double best = Math.abs((double) result.width / result.height - ratio);
			if (d < best || d == best && Math.abs(size.height - height) < Math.abs(result.height - height)) {
				result = size;
			}
		}
		return result;
	}
}
