/*
 * Stand-in for the CWAC camera library's com.commonsware.cwac.camera.SimpleCameraHost: a host with
 * default answers, meant to be subclassed; Builder(host).build() gives that host back.
 */
package com.commonsware.cwac.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Log;

public class SimpleCameraHost implements CameraHost {

	private final DeviceProfile profile = new DeviceProfile();

	public SimpleCameraHost(Context context) {
	}

	protected boolean useFrontFacingCamera() {
		return false;
	}

	@Override
	public boolean useSingleShotMode() {
		return false;
	}

	/**
	 * The library's host writes the JPEG to a file in the pictures directory, but this stub drops
	 * the bytes, so a host that wants the image must override it.
	 */
	@Override
	public void saveImage(PictureTransaction xact, byte[] image) {
	}

	@Override
	public void saveImage(PictureTransaction xact, Bitmap bitmap) {
	}

	@Override
	public void onCameraFail(FailureReason reason) {
		Log.e("CWAC-Camera", "Camera access failed: " + reason);
	}

	@Override
	public Camera.Parameters adjustPictureParameters(PictureTransaction xact, Camera.Parameters parameters) {
		return parameters;
	}

	@Override
	public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
		return parameters;
	}

	@Override
	public Camera.Size getPictureSize(PictureTransaction xact, Camera.Parameters parameters) {
		return parameters.getPictureSize();
	}

	@Override
	public Camera.Size getPreviewSize(int displayOrientation, int width, int height, Camera.Parameters parameters) {
		return CameraUtils.getOptimalPreviewSize(displayOrientation, width, height, parameters);
	}

	@Override
	public RecordingHint getRecordingHint() {
		return getDeviceProfile().getDefaultRecordingHint();
	}

	@Override
	public DeviceProfile getDeviceProfile() {
		return profile;
	}

	public static class Builder {

		private final SimpleCameraHost host;

		public Builder(SimpleCameraHost host) {
			this.host = host;
		}

		public SimpleCameraHost build() {
			return host;
		}
	}
}
