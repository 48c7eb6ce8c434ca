/*
 * Takes a square photo for the publishing flow. onCreate resets the shared PublishSessionContext
 * and the cached camera bitmap, then records the flash mode, an optional event name and the
 * location on the session's publish item, and shows the back-camera fragment. Taps switch flash,
 * grid or lens, or ask the current fragment to take a picture. The fragment returns the image
 * bytes through onSaveByteImage, which decodes them, crops them to the on-screen preview square,
 * saves and caches the result, opens the filter screen and finishes.
 */
package com.calterio.wengweng.activity.publish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fo.export.foConst;
import com.fo.export.util.DLog;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.photoalbum.LocalImageItem;
import com.calterio.wengweng.activity.photoalbum.PhotoAlbumListActivity;
import com.calterio.wengweng.api.GetUserLocationAPI;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.base.PublishSessionContext;
import com.calterio.wengweng.fragment.WengCameraFragment;
import com.calterio.wengweng.utils.SaveImageTask;
import com.calterio.wengweng.utils.UmengEventUtils;
import com.calterio.wengweng.utils.WengUtils;
import com.calterio.wengweng.widget.imagefilter.WengFilterConfig;
import com.umeng.analytics.MobclickAgent;

public class CameraActivity extends BaseActivity implements View.OnClickListener, WengCameraFragment.OnSaveImageListener {

	/**
	 * Extra key for the optional event name, which is copied into the publish item.
	 */
	private static final String INTENT_PARAM_WATERNAME = "intent_param_watername";
	/**
	 * These values are also stored on the publish item through setCameraStatus when the lens is
	 * switched.
	 */
	private static final int CAMERA_STATUS_BACK = 0;
	private static final int CAMERA_STATUS_FRONT = 1;
	private ImageView mTakePictureImageView;
	private ImageView mCloseImageView;
	private ImageView mPhotoLibraryImageView;
	private ImageView mFlashlightImageView;
	private ImageView mSwitchCameraImageView;
	private ImageView mGridImageView;
	private FrameLayout mCameraContainerLayout;
	private RelativeLayout mCameraGridLayout;
	private View mCameraGridHorizontalView01;
	private View mCameraGridHorizontalView02;
	private View mCameraGridVerticalView01;
	private View mCameraGridVerticalView02;
	private int currentCameraStatus = CAMERA_STATUS_BACK;
	private boolean isGridShow = true;
	/**
	 * The back (std) and front (ffc) fragments are created on first use and then reused; current
	 * always points to the one being shown.
	 */
	private WengCameraFragment std = null;
	private WengCameraFragment ffc = null;
	private WengCameraFragment current = null;
	/**
	 * Read once when the activity is built; the switch button does nothing unless the device
	 * reports more than one camera.
	 */
	private boolean hasTowCameras = Camera.getNumberOfCameras() > 1;
	private boolean isAdjustScreen = false;
	private String waterName = null;

	private PublishSessionContext publishSessionContext;

	public static void launch(Context context) {
		if (context != null) {
			Intent intent = new Intent(context, CameraActivity.class);
			context.startActivity(intent);
		}
	}

	public static void launch(Context context, String waterName) {
		if (context != null) {
			Intent intent = new Intent(context, CameraActivity.class);
			intent.putExtra(INTENT_PARAM_WATERNAME, waterName);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		waterName = getIntent().getStringExtra(INTENT_PARAM_WATERNAME);
		// The layout listener is registered before the camera fragment is added, so the container
		// is made square on its first layout pass.
		adjustScreenSize();
		initView();
		initCamera(currentCameraStatus);

		// The session is cleared and the cached bitmap dropped before anything is recorded, so
		// each visit starts a fresh publish item.
		PublishSessionContext.getInstance().clean();
		WengApplication.getInstance().setCameraBitmap(null);
		publishSessionContext = PublishSessionContext.getInstance();

		publishSessionContext.setPublishSessionState(PublishSessionContext.PublishSessionState.WWPublishSessionState_Camera);
		publishSessionContext.getPublishItem().setFlashMode("auto");
		// 接收水名称
		if (waterName != null) {
			publishSessionContext.getPublishItem().setEventName(waterName);
		}

		GetUserLocationAPI location = new GetUserLocationAPI();
		// The location may arrive after onCreate returns; any exception while storing it is only
		// logged, so a failed lookup does not close the screen.
		location.setLocationListener(new GetUserLocationAPI.SetCoordinateListener() {
			@Override
			public void setCoordinate(String lat, String lng) {
				try {
					publishSessionContext.getPublishItem().setLat(lat);
					publishSessionContext.getPublishItem().setLng(lng);
				} catch (Exception e) {
					DLog.d("wenhao", "get gps exception..." + e.getMessage());
				}
			}
		});
		location.getLocation();

		// 初始化滤镜模板
		WengFilterConfig.getInstance().initRequest();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(CameraActivity.class.getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(CameraActivity.class.getName());
		MobclickAgent.onPause(this);
	}

	private void initView() {
		mCloseImageView = (ImageView) findViewById(R.id.camera_pic_close_image);
		mPhotoLibraryImageView = (ImageView) findViewById(R.id.camera_pic_photolibray_image);
		mTakePictureImageView = (ImageView) findViewById(R.id.camera_pic_take_image);
		mFlashlightImageView = (ImageView) findViewById(R.id.camera_pic_flashlight_image);
		mSwitchCameraImageView = (ImageView) findViewById(R.id.camera_pic_frontblack_image);
		mGridImageView = (ImageView) findViewById(R.id.camera_pic_grid_image);

		mTakePictureImageView.setOnClickListener(this);
		mCloseImageView.setOnClickListener(this);
		mPhotoLibraryImageView.setOnClickListener(this);
		mFlashlightImageView.setOnClickListener(this);
		mSwitchCameraImageView.setOnClickListener(this);
		mGridImageView.setOnClickListener(this);

		mCameraGridLayout = (RelativeLayout) findViewById(R.id.camera_pic_grid);
		mCameraGridHorizontalView01 = findViewById(R.id.camera_pic_grid_horizontal01);
		mCameraGridHorizontalView02 = findViewById(R.id.camera_pic_grid_horiz0ntal02);
		mCameraGridVerticalView01 = findViewById(R.id.camera_pic_grid_vertical01);
		mCameraGridVerticalView02 = findViewById(R.id.camera_pic_grid_vertical02);

		// Grid lines are placed a third of the screen width apart: on a 1080-pixel-wide screen
		// each margin is 360.
		int margin = foConst.SCREEN_WIDTH / 3;

		RelativeLayout.LayoutParams mCameraGridHorizontalView01lp = (android.widget.RelativeLayout.LayoutParams) mCameraGridHorizontalView01
				.getLayoutParams();
		mCameraGridHorizontalView01lp.setMargins(0, margin, 0, 0);
		mCameraGridHorizontalView01.setLayoutParams(mCameraGridHorizontalView01lp);

		RelativeLayout.LayoutParams mCameraGridHorizontalView02lp = (android.widget.RelativeLayout.LayoutParams) mCameraGridHorizontalView02
				.getLayoutParams();
		mCameraGridHorizontalView02lp.setMargins(0, margin, 0, 0);
		mCameraGridHorizontalView02.setLayoutParams(mCameraGridHorizontalView02lp);

		RelativeLayout.LayoutParams mCameraGridVerticalView01lp = (android.widget.RelativeLayout.LayoutParams) mCameraGridVerticalView01
				.getLayoutParams();
		mCameraGridVerticalView01lp.setMargins(margin, 0, 0, 0);
		mCameraGridVerticalView01.setLayoutParams(mCameraGridVerticalView01lp);

		RelativeLayout.LayoutParams mCameraGridVerticalView02lp = (android.widget.RelativeLayout.LayoutParams) mCameraGridVerticalView02
				.getLayoutParams();
		mCameraGridVerticalView02lp.setMargins(margin, 0, 0, 0);
		mCameraGridVerticalView02.setLayoutParams(mCameraGridVerticalView02lp);
	}

	private void adjustScreenSize() {
		mCameraContainerLayout = (FrameLayout) findViewById(R.id.camera_pic_container);
		ViewTreeObserver vto = mCameraContainerLayout.getViewTreeObserver();
		// onGlobalLayout fires on every layout pass, and isAdjustScreen makes the resize happen
		// only once. Example: on a 1080x1920 screen with a 1080x1500 container, absValue is 210
		// and the container becomes 1080x1080 with 210 above and below, centred where it was.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int widgetHeight = mCameraContainerLayout.getHeight();
				int widgetWidth = mCameraContainerLayout.getWidth();
				if (isAdjustScreen == false && (widgetHeight != widgetWidth)) {
					int absValue = Math.abs(widgetHeight - widgetWidth) / 2;
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCameraContainerLayout.getLayoutParams();
					// 取屏幕较短边作为正方形预览区域的边长
					int size = foConst.SCREEN_HEIGHT > foConst.SCREEN_WIDTH ? foConst.SCREEN_WIDTH : foConst.SCREEN_HEIGHT;
					params.height = size;
					params.width = size;
					params.bottomMargin = absValue;
					params.topMargin = absValue;
					mCameraContainerLayout.setLayoutParams(params);
					isAdjustScreen = true;
				}
			}
		});
	}

	private void initCamera(int cameraId) {
		if (cameraId == CAMERA_STATUS_BACK) {
			if (std == null) {
				std = WengCameraFragment.newInstance(false);
			}
			current = std;
		} else {
			if (ffc == null) {
				ffc = WengCameraFragment.newInstance(true);
			}
			current = ffc;
		}
		// The chosen fragment replaces whatever is in the container; commitAllowingStateLoss
		// avoids an exception if the activity state has already been saved.
		getFragmentManager().beginTransaction().replace(R.id.camera_pic_container, current).commitAllowingStateLoss();
	}

	@Override
	public void onSaveByteImage(byte[] bytes) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true; // 只读取图片尺寸
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);

		if (opts.outWidth > 0 && opts.outHeight > 0) {

			String filePath = WengUtils.generateTakePictureFilePath();

			opts.inJustDecodeBounds = false;
			// The sample size is the integer ratio of one image side to the matching screen side.
			// Example: a 3000x4000 capture on a 1080-wide screen gives 3000/1080 = 2; an image
			// smaller than the screen gives 0, which is raised to 1.
			if (opts.outWidth <= opts.outHeight) {
				opts.inSampleSize = opts.outWidth / foConst.SCREEN_WIDTH;
			} else {
				opts.inSampleSize = opts.outHeight / foConst.SCREEN_HEIGHT;
			}
			opts.inSampleSize = opts.inSampleSize <= 0 ? 1 : opts.inSampleSize;
			Bitmap tmpBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);

			int[] contanernLocation = new int[2];
			mCameraContainerLayout.getLocationOnScreen(contanernLocation);

			// After the full decode, outWidth and outHeight hold the sampled size, so a 3000x4000
			// capture sampled by 2 gives 1500x2000 here.
			int imgHeight = opts.outHeight;
			int imgWidth = opts.outWidth;
			// This ratio maps a screen y position onto bitmap pixels, so the crop starts where the
			// preview square sits on screen.
			float imgtoScreenScale = (float) imgHeight / foConst.SCREEN_HEIGHT;

			Matrix matrix = new Matrix();
			int size = foConst.SCREEN_HEIGHT > foConst.SCREEN_WIDTH ? foConst.SCREEN_WIDTH : foConst.SCREEN_HEIGHT;
			Bitmap cutBitmap = null;
			// Portrait crop: a width-by-width square starting at the container's screen x and
			// scaled y, then scaled to the screen's shorter side. Example: 1500x2000, screen
			// 1080x1920, container top 210 gives y of about 218 and a scale of 1080/1500 = 0.72,
			// so the result is 1080x1080.
			if (imgHeight > imgWidth) {
				float scale = (float) size / imgWidth;
				matrix.postScale(scale, scale);
				cutBitmap = Bitmap
						.createBitmap(tmpBitmap, contanernLocation[0], (int) (contanernLocation[1] * imgtoScreenScale), imgWidth, imgWidth,
								matrix, true);
			} else if (imgHeight < imgWidth) {
				float scale = (float) size / imgHeight;
				matrix.postScale(scale, scale);
				cutBitmap = Bitmap.createBitmap(tmpBitmap, (int) (contanernLocation[1] * imgtoScreenScale), contanernLocation[0],
						imgHeight, imgHeight, matrix, true);
			}

			// Only the cropped bitmap is used from here on, so the full decoded frame is recycled
			// to free its memory.
			if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
				tmpBitmap.recycle();
			}
			// 保存图片
			new SaveImageTask(this, cutBitmap, filePath).execute();

			// The cropped bitmap is cached on the application and also passed to the filter screen
			// along with the file path; finishing afterwards keeps the camera out of the back
			// stack.
			WengApplication.getInstance().setCameraBitmap(cutBitmap);

			LocalImageItem filterItem = new LocalImageItem();
			filterItem.mFilePath = filePath;
			PhotoFilterActivity.launch(CameraActivity.this, cutBitmap, filterItem);
			CameraActivity.this.finish();
		}
	}

	@Override
	public void onSaveBitmapImage(Bitmap bitmap) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_pic_close_image:
			finish();
			break;
		case R.id.camera_pic_photolibray_image:
			// The caller's class name goes with the launch so the album screen knows it was opened
			// from the camera.
			PhotoAlbumListActivity.launch(CameraActivity.this, CameraActivity.class.getName());
			UmengEventUtils.visitPhotoAlbum(CameraActivity.this);
			break;
		case R.id.camera_pic_flashlight_image:
			switchFlashMode();
			UmengEventUtils.clickSetFlash(CameraActivity.this);
			break;
		case R.id.camera_pic_grid_image:
			if (isGridShow) {
				mCameraGridLayout.setVisibility(View.GONE);
				isGridShow = !isGridShow;
			} else {
				mCameraGridLayout.setVisibility(View.VISIBLE);
				isGridShow = !isGridShow;
			}
			break;
		case R.id.camera_pic_frontblack_image:
			if (hasTowCameras) {
				currentCameraStatus = (currentCameraStatus == CAMERA_STATUS_BACK) ? CAMERA_STATUS_FRONT : CAMERA_STATUS_BACK;
				publishSessionContext.getPublishItem().setCameraStatus(currentCameraStatus);
				initCamera(currentCameraStatus);
				UmengEventUtils.clickSwitchCamera(CameraActivity.this);
			}
			break;
		case R.id.camera_pic_take_image:
			// 拍照出错时以提示代替崩溃
			try {
				current.takeWengPicture();
				UmengEventUtils.clickTakePicture(CameraActivity.this);
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Flash cycles auto, then off, then on, then back to auto; any other value, null included,
	 * resets to auto. Each step updates the fragment, the publish item and the icon together so
	 * they stay in step.
	 */
	private void switchFlashMode() {
		if (current != null) {
			String mode = current.getFlashMode();
			if ("auto".equals(mode)) {
				current.setFlashMode("off");
				publishSessionContext.getPublishItem().setFlashMode("off");
				mFlashlightImageView.setImageResource(R.drawable.icon_camera_flashlight_disabled);
			} else if ("off".equals(mode)) {
				current.setFlashMode("on");
				publishSessionContext.getPublishItem().setFlashMode("on");
				mFlashlightImageView.setImageResource(R.drawable.icon_camera_flashlight);
			} else {
				current.setFlashMode("auto");
				publishSessionContext.getPublishItem().setFlashMode("auto");
				mFlashlightImageView.setImageResource(R.drawable.icon_camera_flashlight_auto);
			}
		}
	}

	/**
	 * References to views and fragments are cleared once the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTakePictureImageView = null;
		mCloseImageView = null;
		mPhotoLibraryImageView = null;
		mFlashlightImageView = null;
		mSwitchCameraImageView = null;

		std = null;
		ffc = null;
		current = null;
		System.gc();
	}
}
