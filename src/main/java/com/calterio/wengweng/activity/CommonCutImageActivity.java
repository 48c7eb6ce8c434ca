/*
 * Lets the user crop a chosen local photo and hands the result to the screen that asked for it.
 * launch packs the image item and a caller tag into the intent, onCreate decodes the photo at a
 * 640 width, and initView shows it in the crop view. On confirm, onClick cuts the crop and saves
 * it to a new file. Depending on the tag, it then returns the file to the profile screen, or
 * uploads it as the cover and returns to the main screen. Upload results arrive through the
 * data-observer callbacks as toasts.
 */
package com.calterio.wengweng.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.util.ImageUtils;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.photoalbum.LocalImageItem;
import com.calterio.wengweng.activity.setting.PersonDataActivity;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.fragment.MineFragment;
import com.calterio.wengweng.utils.WengUtils;
import com.calterio.wengweng.widget.scaleimage.CutImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class CommonCutImageActivity extends BaseActivity implements
		View.OnClickListener, DataObserver.DataRequestObserver {

	/**
	 * Bundle keys written by launch and read back in onCreate; both must use the same pair.
	 */
	private static final String INTENT_PARAM_IMAGE = "image";
	private static final String CUT_FROM = "cut_from";
	/**
	 * Target size of the crop, passed to the crop view in initView; the width also caps the decode
	 * in onCreate.
	 */
	public static final int FILTER_IMAGE_WIDTH = 640;
	public static final int FILTER_IMAGE_HEIGHT = 640;
	private ImageView ivLeftBack; // 左箭头
	private TextView tvCenterTitle; // 中间标题
	private TextView tvRightText;

	private CutImageView mCutImageView;
	/**
	 * Caller tag, a class name compared in initView to pick the title and in onClick to pick where
	 * the result goes.
	 */
	private String mTag;
	private LocalImageItem mLocalImageItem;
	private Bitmap mOriginBmp;

	public static void launch(Context context, LocalImageItem item, String tag) {
		Intent intent = new Intent(context, CommonCutImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable(INTENT_PARAM_IMAGE, item);
		bundle.putString(CUT_FROM, tag);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_cut_image);
		// getExtras() is dereferenced directly, so this screen expects to be started through
		// launch.
		mTag = getIntent().getExtras().getString(CUT_FROM);
		mLocalImageItem = getIntent().getExtras().getParcelable(
				INTENT_PARAM_IMAGE);
		// With no item the bitmap stays null, and null is what initView gives the crop view.
		if (mLocalImageItem != null) {
			mOriginBmp = ImageUtils.decodeRoundAdjustPhotoFile(
					mLocalImageItem.mFilePath, FILTER_IMAGE_WIDTH);
		}
		initView();
	}

	private void initView() {
		ivLeftBack = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		ivLeftBack.setImageResource(R.drawable.btn_back_selector);
		ivLeftBack.setOnClickListener(this);
		tvCenterTitle = (TextView) findViewById(R.id.topbar_centertext);
		// Only the two known tags set a title; any other tag leaves the layout's default text.
		if (PersonDataActivity.class.getName().equals(mTag)) {
			tvCenterTitle.setText("更改头像");
		} else if (MineFragment.class.getName().equals(mTag)) {
			tvCenterTitle.setText("更改封面");
		}
		tvRightText = (TextView) findViewById(R.id.topbar_rightbutton_text);
		tvRightText.setText("确认");
		tvRightText.setOnClickListener(this);
		mCutImageView = (CutImageView) findViewById(R.id.common_cut_image);
		mCutImageView.init(0, FILTER_IMAGE_WIDTH, FILTER_IMAGE_HEIGHT);
		mCutImageView.setImageBitmap(mOriginBmp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_leftbutton_image:
			finish();
			break;
		case R.id.topbar_rightbutton_text:
			LocalImageItem item = new LocalImageItem();
			// 默认处理显示的图片
			Bitmap bitmap = mCutImageView.cutImage();
			// Rejects a missing or recycled crop before any file is written.
			if (bitmap == null || bitmap.isRecycled()) {
				Toast.makeText(this, "图片不存在", Toast.LENGTH_LONG).show();
				return;
			} else {
				// Pixel-count limit: 640 x 640 = 409,600 passes, while 2500 x 2001 = 5,002,500 is
				// refused.
				if (bitmap.getWidth() * bitmap.getHeight() > 5000000) {
					Toast.makeText(this, "图片过大", Toast.LENGTH_LONG).show();
					return;
				}
			}
			// 存储Bitmap到文件
			String filePath = WengUtils.generateTakePictureFilePath();
			boolean saveStatus = ImageUtils.storeCapturedImage(bitmap,
					filePath);
			// A failed save shows a toast and hands nothing on.
			if (!saveStatus) {
				Toast.makeText(this, "嗡嗡图片存储失败!", Toast.LENGTH_SHORT).show();
				return;
			}
			item.mFilePath = filePath;
			if (PersonDataActivity.class.getName().equals(mTag)) {
				Intent mPersonIntent= new Intent(
						CommonCutImageActivity.this,
						PersonDataActivity.class);
				// The tag doubles as the broadcast action, so local receivers filtering on the
				// caller's class name get the item.
				mPersonIntent.setAction(mTag);
				mPersonIntent.putExtra("image", item);
				// The same intent is both broadcast locally and used to start the target activity,
				// so the item arrives either way.
				LocalBroadcastManager.getInstance(this).sendBroadcast(mPersonIntent);
				startActivity(mPersonIntent);
			} else if (MineFragment.class.getName().equals(mTag)) {
				// The upload starts before the intent is sent; its outcome is reported later
				// through onRequestSuccess or onRequestFailed.
				requestChangeCover(item.mFilePath);
				Intent mCoverIntent = new Intent(
						CommonCutImageActivity.this,
						MainActivity.class);
				mCoverIntent.setAction(mTag);
				mCoverIntent.putExtra("image", item);
				LocalBroadcastManager.getInstance(this).sendBroadcast(mCoverIntent);
				startActivity(mCoverIntent);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Queues a multipart upload of the cropped file as the new cover image. The observer is
	 * registered under the task's index before the request is sent, so the callbacks below reach
	 * this activity. An empty path returns before any task is built.
	 */
	private void requestChangeCover(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		HttpDataTask dataTask = new HttpDataTask();
		dataTask.requestType = 0;
		dataTask.params = new HashMap<String, String>();
		dataTask.params.put("t", "update_home_img");
		dataTask.httpMethod = 2;
		dataTask.requestUrl = "https://m.service.example/ww5/post.php";
		dataTask.identify = "update_home_img";
		if (!TextUtils.isEmpty(filePath)) {
			HttpDataTask.UploadFile imageFile = new HttpDataTask.UploadFile();
			imageFile.fileName = "imagefile";
			imageFile.filePath = filePath;
			dataTask.addUploadFile(imageFile);
		}
		CommonAuth.auth(dataTask);
		DataObserver.getInstance().addRequestObserver(this, dataTask.index);
		WengApplication.getInstance().WengHttpUploadProvider.request(dataTask);

	}

	@Override
	public void onRequestAdded(DataTask dataTask) {
	}

	@Override
	public void onRequestStart(DataTask dataTask) {
	}

	/**
	 * Only requestChangeCover registers this activity, so success here means the cover upload.
	 */
	@Override
	public void onRequestSuccess(DataTask dataTask) {
		Toast.makeText(this, "更换封面成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequestFailed(DataTask dataTask) {
		Toast.makeText(this, "更换封面失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequestCanceled(DataTask dataTask) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics page start/end and resume/pause calls balance.
		MobclickAgent.onPageStart(CommonCutImageActivity.class.getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(CommonCutImageActivity.class.getName());
		MobclickAgent.onPause(this);
	}

}
