/*
 * Camera screen built on the CWAC camera library: it chooses the front or rear camera from its
 * arguments, embeds the library's preview inside its own layout, autofocuses on a tap and passes
 * each captured picture to the host activity. The activity must implement OnSaveImageListener,
 * because onAttach casts it to that type. WengCameraHost remembers the preview size it picked and
 * reuses it as the picture size, so stills have the preview's dimensions.
 */
package com.calterio.wengweng.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.commonsware.cwac.camera.CameraFragment;
import com.commonsware.cwac.camera.CameraHost;
import com.commonsware.cwac.camera.CameraUtils;
import com.commonsware.cwac.camera.PictureTransaction;
import com.commonsware.cwac.camera.SimpleCameraHost;
import com.fo.export.util.DLog;
import com.calterio.wengweng.R;
import com.umeng.analytics.MobclickAgent;

public class WengCameraFragment extends CameraFragment implements
		View.OnClickListener {

	public final static String INTENT_PARAM_USE_FFC = "intent_param_use_ffc";
	public final static String INTENT_PARAM_PICTURE_SIZE = "intent_param_picture_size";

	private boolean isUseFFC;
	private OnSaveImageListener saveImageListener;

	/**
	 * Use this factory: onCreate reads the front-camera flag from the arguments, so they must be
	 * present.
	 */
	public static WengCameraFragment newInstance(boolean useFFC) {
		WengCameraFragment frag = new WengCameraFragment();

		Bundle args = new Bundle();
		args.putBoolean(INTENT_PARAM_USE_FFC, useFFC);
		frag.setArguments(args);

		return (frag);
	}

	/**
	 * Receives the captured image as encoded bytes or as a Bitmap, depending on which saveImage
	 * overload the library calls.
	 */
	public interface OnSaveImageListener {
		void onSaveBitmapImage(Bitmap image);
		void onSaveByteImage(byte[] image);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException when the activity does not implement OnSaveImageListener.
		saveImageListener  = (OnSaveImageListener)activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isUseFFC = getArguments().getBoolean(INTENT_PARAM_USE_FFC);

		SimpleCameraHost.Builder builder = new SimpleCameraHost.Builder(new WengCameraHost(getActivity()));

		// Installs the host that supplies the camera choice, sizes and image delivery.
		setHost(builder.build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View cameraView = super.onCreateView(inflater, container,
				savedInstanceState);
		// The library's preview view goes into this layout's camera frame, and a tap anywhere on
		// the layout triggers autofocus.
		View results = inflater.inflate(R.layout.fragment_camera, container,
				false);

		results.setOnClickListener(this);

		ViewGroup frame = (ViewGroup) results.findViewById(R.id.camera);

		frame.addView(cameraView);

		return (results);
	}

	public void takeWengPicture() {
		DLog.d("wenhao", "takeWengPicture...");
		// The captured image reaches the activity through one of WengCameraHost's saveImage
		// methods.
		takePicture(false, true);
	}

	@Override
	public void onClick(View v) {
		if (isAutoFocusAvailable()) {
			autoFocus();
		}
	}

	class WengCameraHost extends SimpleCameraHost {

		/**
		 * Preview size last chosen by getPreviewSize; null until a preview has been sized.
		 */
		private Camera.Size size;

		public WengCameraHost(Context _ctxt) {
			super(_ctxt);
		}

		@Override
		protected boolean useFrontFacingCamera() {
			return (isUseFFC);
		}

		@Override
		public boolean useSingleShotMode() {
			return (true);
		}

		@Override
		public void saveImage(PictureTransaction xact, byte[] image) {
			DLog.d("wenhao", "saveImage byte[]");
			saveImageListener.onSaveByteImage(image);
		}

		@Override
		public void saveImage(PictureTransaction xact, Bitmap bitmap) {
			DLog.d("wenhao", "saveImage bitmap");
			saveImageListener.onSaveBitmapImage(bitmap);
		}

		@Override
		public void onCameraFail(CameraHost.FailureReason reason) {
			super.onCameraFail(reason);
			Toast.makeText(getActivity(), "Sorry, but you cannot use the camera now!", Toast.LENGTH_LONG).show();
		}

		@Override
		public Camera.Parameters adjustPictureParameters(PictureTransaction xact, Camera.Parameters parameters) {
			return super.adjustPictureParameters(xact, parameters);
		}

		@Override
		public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
			return super.adjustPreviewParameters(parameters);
		}

		// 拍照尺寸使用已选取的预览尺寸
		@Override
		public Camera.Size getPictureSize(PictureTransaction xact,Camera.Parameters parameters) {

			// Overwrites the library's chosen picture size with the stored preview size when there
			// is one, e.g. a 1280x720 preview gives a 1280x720 picture.
			Camera.Size result = super.getPictureSize(xact, parameters);
			if (size != null) {
				result.width = size.width;
				result.height = size.height;
				DLog.d("wenhao", "PictureWidth = " + size.width + ",PictureHeight = "+ size.height);
			}
			return (result);
		}

		// 选取最适合的预览尺寸
		@Override
		public Camera.Size getPreviewSize(int displayOrientation, int width,
				int height, Camera.Parameters parameters) {
			size = CameraUtils.getOptimalPreviewSize(displayOrientation, width,
					height, parameters);
			DLog.d("wenhao", "PreviewWidth = " + size.width + ",PreviewHeight = " + size.height);
			return (size);
		}

		@Override
		public CameraHost.RecordingHint getRecordingHint() {
			CameraHost.RecordingHint rHint = WengCameraFragment.this.getCameraHost()
					.getDeviceProfile().getDefaultRecordingHint();

			// A device profile with no default hint is treated as video-only.
			if (rHint == CameraHost.RecordingHint.NONE) {
				rHint = CameraHost.RecordingHint.VIDEO_ONLY;
			}

			return (rHint);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(WengCameraFragment.class.getName()); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(WengCameraFragment.class.getName());
	}
}
