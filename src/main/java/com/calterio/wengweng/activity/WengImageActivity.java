/*
 * Shows one remote image, given by URL, in a zoomable view and lets the user save it once. launch
 * puts the URL into the extras, and onCreate reads it back and passes it to the shared ImageLoader
 * with this activity as the loading listener. The loading callbacks show or hide the spinner and,
 * on success, keep the bitmap. The save button then writes that bitmap through SaveImageTask, and
 * onDestroy releases it.
 */
package com.calterio.wengweng.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.utils.SaveImageTask;
import com.calterio.wengweng.utils.WengUtils;
import com.calterio.wengweng.widget.WengScaleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

/**
 * 类描述： 显示图片以及可以保存当前图片
 */
public class WengImageActivity extends BaseActivity implements View.OnClickListener, ImageLoadingListener {

	/**
	 * Extra key under which launch stores the image URL that onCreate reads back.
	 */
	public final static String INTENT_PARAM_URL = "url";
	public final static String INTENT_PARAM_PHOTOINFO = "photoinfo";

	public final static String INTENT_PARAM_CURINDEX = "curindex";

	private ImageButton mSaveButton;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private WengScaleImageView mScaleImageView;

	private ProgressBar mSpinner;

	private String mUrl;
	/**
	 * Set after the first save request, so later taps only show a notice and the same image is not
	 * written again.
	 */
	private boolean mIsSaved;
	/**
	 * Assigned only in onLoadingComplete, so it stays null until the download finishes; onClick
	 * uses that null to refuse saving.
	 */
	private Bitmap bitmap;

	/**
	 * Does nothing when context is null; otherwise it starts the viewer with the URL inside an
	 * extras bundle.
	 */
	public static final void launch(Context context, final String url) {
		if (context != null) {
			Intent intent = new Intent(context, WengImageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(INTENT_PARAM_URL, url);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weng_image);
		// Needs an intent that carries extras, as launch always adds; getExtras() returns null
		// otherwise.
		mUrl = getIntent().getExtras().getString(INTENT_PARAM_URL);
		mSaveButton = (ImageButton) findViewById(R.id.weng_image_save_iamge_button);
		mSaveButton.setOnClickListener(this);
		mScaleImageView = (WengScaleImageView) findViewById(R.id.weng_image_scale_image);
		mSpinner = (ProgressBar) findViewById(R.id.weng_image_progressbar_loading);
		// Passing this activity as the listener makes the callbacks below drive the spinner and
		// capture the loaded bitmap.
		imageLoader.displayImage(mUrl, mScaleImageView, WengApplication.getInstance().wengImageOptions, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weng_image_save_iamge_button:
			// Three cases: already saved shows a notice; not yet downloaded shows another;
			// otherwise a path is generated, the background save starts, the path is reported and
			// the flag is set.
			if (mIsSaved) {
				Toast.makeText(WengImageActivity.this, "图像已保存", Toast.LENGTH_SHORT).show();
			} else {
				if (bitmap == null) {
					Toast.makeText(WengImageActivity.this, "图像未下载完成", Toast.LENGTH_SHORT).show();

				} else {
					String path = WengUtils.generateTakePictureFilePath();

					// The file is written in SaveImageTask off the UI thread, and the toast and
					// flag are set right after starting it, not when it ends.
					new SaveImageTask(this, bitmap, path).execute();
					Toast.makeText(WengImageActivity.this, "图像已保存在：" + path, Toast.LENGTH_LONG).show();
					mIsSaved = true;
				}

			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(WengImageActivity.class.getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(WengImageActivity.class.getName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the view's drawable before recycling, so the view no longer holds the bitmap that
		// is about to be recycled.
		if (mScaleImageView != null)
			mScaleImageView.setImageDrawable(null);
		// The isRecycled check keeps recycle from running a second time on the same bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		// The spinner is hidden on every end state: cancelled, completed or failed.
		mSpinner.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		mSpinner.setVisibility(View.INVISIBLE);
		bitmap = loadedImage;
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		mSpinner.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		mSpinner.setVisibility(View.VISIBLE);
	}
}
