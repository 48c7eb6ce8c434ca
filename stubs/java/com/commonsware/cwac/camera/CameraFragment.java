/*
 * Stand-in for the CWAC camera library's com.commonsware.cwac.camera.CameraFragment (a platform
 * android.app.Fragment). No camera device is used: the preview is a plain dark view, and
 * takePicture hands the host a picture of a plain frame the size of the screen (a JPEG byte array
 * and/or a Bitmap, as asked). The device has no autofocus; the flash mode is kept as set.
 * Since API 23 Fragment.getHost() is final, so the host is read with getCameraHost().
 */
package com.commonsware.cwac.camera;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;

public class CameraFragment extends Fragment {

	private CameraHost host;
	private String flashMode = "auto";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View preview = new FrameLayout(getActivity());
		preview.setBackgroundColor(Color.DKGRAY);
		return preview;
	}

	public void setHost(CameraHost host) {
		this.host = host;
	}

	public CameraHost getCameraHost() {
		return host;
	}

	/**
	 * The host's saveImage calls run at once on the calling thread, the JPEG before the Bitmap,
	 * whereas the library takes the picture from the camera and saves it on a background thread.
	 */
	public void takePicture(boolean needBitmap, boolean needByteArray) {
		PictureTransaction xact = new PictureTransaction(host);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Bitmap frame = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.GRAY);
		if (needByteArray) {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			host.saveImage(xact, jpeg.toByteArray());
		}
		if (needBitmap) {
			host.saveImage(xact, frame);
		}
	}

	public boolean isAutoFocusAvailable() {
		return false;
	}

	public void autoFocus() {
	}

	public String getFlashMode() {
		return flashMode;
	}

	public void setFlashMode(String mode) {
		flashMode = mode;
	}
}
