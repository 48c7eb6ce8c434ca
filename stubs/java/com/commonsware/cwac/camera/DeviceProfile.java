/*
 * Stand-in for the CWAC camera library's com.commonsware.cwac.camera.DeviceProfile: what is known
 * of the device's camera; the plain stand-in device gives no recording hint.
 */
package com.commonsware.cwac.camera;

public class DeviceProfile {

	public CameraHost.RecordingHint getDefaultRecordingHint() {
		return CameraHost.RecordingHint.NONE;
	}
}
