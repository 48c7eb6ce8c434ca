/*
 * Stand-in for the CWAC camera library's com.commonsware.cwac.camera.CameraHost: what the camera
 * fragment asks its host (see CameraFragment; the camera device is a plain stand-in).
 */
package com.commonsware.cwac.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;

/**
 * The library's interface declares more callbacks than these, such as the shutter callback, so a
 * host here needs only these.
 */
public interface CameraHost {

	enum FailureReason {
		NO_CAMERAS_REPORTED, UNKNOWN
	}

	enum RecordingHint {
		STILL_ONLY, VIDEO_ONLY, ANY, NONE
	}

	boolean useSingleShotMode();

	void saveImage(PictureTransaction xact, byte[] image);

	void saveImage(PictureTransaction xact, Bitmap bitmap);

	void onCameraFail(FailureReason reason);

	Camera.Parameters adjustPictureParameters(PictureTransaction xact, Camera.Parameters parameters);

	Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters);

	Camera.Size getPictureSize(PictureTransaction xact, Camera.Parameters parameters);

	Camera.Size getPreviewSize(int displayOrientation, int width, int height, Camera.Parameters parameters);

	RecordingHint getRecordingHint();

	DeviceProfile getDeviceProfile();
}
