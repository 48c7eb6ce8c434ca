/*
 * Shows one photo, lets the user pick a shader filter and a draggable watermark overlay, and bakes
 * both into a new bitmap that is saved and handed to the publish screen. A static launch method
 * either stores a ready bitmap in a static field or passes an image item that onCreate decodes.
 * onCreate builds the GL renderer and two lists of filter models sorted by priority, and onResume
 * applies the current choice through doFilter. The two tab buttons swap which list fills the icon
 * strip, and each list keeps its own selected position; doFilter applies the shader position and
 * the watermark position together. A timer refreshes the countdown labels of time-limited
 * watermarks every second, and the back, confirm and destroy paths release bitmaps and cancel that
 * timer.
 */
package com.calterio.wengweng.activity.publish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.foConst;
import com.fo.export.util.DLog;
import com.fo.export.util.ImageUtils;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.photoalbum.LocalImageItem;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.base.PublishSessionContext;
import com.calterio.wengweng.base.PublishSessionContext.PublishSessionState;
import com.calterio.wengweng.utils.SaveImageTask;
import com.calterio.wengweng.utils.UmengEventUtils;
import com.calterio.wengweng.utils.WengUtils;
import com.calterio.wengweng.widget.imagefilter.GLFrameBufferRender;
import com.calterio.wengweng.widget.imagefilter.WengFilterConfig;
import com.calterio.wengweng.widget.imagefilter.WengFilterModel;
import com.calterio.wengweng.widget.imagefilter.WengShaderModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Tab buttons, icon taps and the overlay drag all change shared position fields, and each change
 * re-renders the preview from mOriginBitmap.
 */
public class PhotoFilterActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = PhotoFilterActivity.class.getSimpleName()
			+ " ";
	/**
	 * Carries the LocalImageItem parcelable; launch adds it only when an item is given.
	 */
	public static final String INTENT_PARAM_IMAGE = "intent_param_image";
	/**
	 * Read in onCreate only when no bitmap was handed over; true decodes the file at full size,
	 * false uses the width-bounded decode.
	 */
	public static final String INTENT_PARAM_ISCUTTING = "intent_param_iscutting";

	private GLFrameBufferRender mGLFrameBufferRender;

	private ImageButton mBackButton;
	private ImageButton mConfirmButton;
	private ImageButton mLeftRollButton, mRightRollButton;
	private RadioButton mWaterMarkRb;
	private RadioButton mFilterMarkRb;

	public static int IMAGE_STATUS = 0;

	/**
	 * The icon currently drawn with the orange frame; the icon touch handler turns it grey before
	 * framing the newly tapped icon.
	 */
	private ImageView lastImageView;

	private ImageView mCoverImage;
	private ImageView mFilterImage;

	private LocalImageItem mLocalImageItem;

	private TextView mFilterName;
	private View mImageLayout;
	/**
	 * Static so launch can hand a bitmap to the instance before it is created; the field is
	 * shared, so each launch recycles whatever bitmap an earlier screen left there.
	 */
	private static Bitmap mOriginBitmap = null;

	/**
	 * Output of the shader step shown in mFilterImage; doShaderFilter recycles and replaces it on
	 * every render.
	 */
	private Bitmap mFilterBitmap = null;
	/**
	 * Final image with the watermark drawn in, created on confirm and given to the save task and
	 * the publish screen.
	 */
	private Bitmap lastBitmap = null;
	/**
	 * Selected index in whichever list is active; mShaderPosition and mWaterMarkPosition keep each
	 * list's choice so switching tabs restores it.
	 */
	private int mFilterIndex = 0;
	private int mShaderPosition = 0;
	private int mWaterMarkPosition = 0;
	/**
	 * Holds the view id of the active tab button and is compared against the watermark button id
	 * to choose the list, the position and the icon images.
	 */
	private int mCurrentFilterMode = R.id.camera_filter_statusbar_watermark_button;

	private LinearLayout mScrollViewLayout;

	/**
	 * Entries are sorted by ascending priority, and index 0 of each list has its cover cleared;
	 * selecting watermark index 0 stores an empty watermark name.
	 */
	private ArrayList<Entry<String, WengFilterModel>> mShaderList;
	private ArrayList<Entry<String, WengFilterModel>> mWaterList;

	private PublishSessionContext publishSessionContext;
	private float mX = 0, mY = 0;// 手指初始坐标
	private int mLeft = 0, mTop = 0;// 控件初始坐标
	/**
	 * Margins of the overlay inside mFilterImage; doDrawWaterMark maps them onto bitmap pixels.
	 */
	private int mCoverPosX = 0, mCoverPosY = 0;//记录水印的位置
	private int mCoverWidth = 0, mCoverHeight = 0;//记录水印的大小

	/**
	 * Null whenever no countdown timer is running; initTimer creates one only when this is null,
	 * so any path that cancels it must also null it before a new one can start.
	 */
	private Timer mTimer;

	/**
	 * 限时水印及显示其倒计时的 TextView，由定时器每秒刷新
	 */
	private ArrayList<LimitedWaterItem> mLimitedTime = new ArrayList<LimitedWaterItem>();

	/**
	 * Pairs a time-limited watermark model with the label that shows its countdown, so the timer
	 * can rewrite each label from its model's end time.
	 */
	private class LimitedWaterItem {
		private WengFilterModel item;
		private TextView tv;

		public WengFilterModel getItem() {
			return item;
		}

		public void setItem(WengFilterModel item) {
			this.item = item;
		}

		public TextView getTv() {
			return tv;
		}

		public void setTv(TextView tv) {
			this.tv = tv;
		}

	}

	/**
	 * Returns early on a null context or an empty path, and recycles any bitmap left from an
	 * earlier launch so that onCreate decodes the file afresh.
	 */
	public static final void launch(Context context, boolean isCutting,
			LocalImageItem imageItem) {
		if (context == null) {
			return;
		}
		if (TextUtils.isEmpty(imageItem.mFilePath)) {
			return;
		}
		if (mOriginBitmap != null) {
			WengUtils.recycleBitmap(mOriginBitmap);
			mOriginBitmap = null;
		}
		Intent intent = new Intent(context, PhotoFilterActivity.class);
		Bundle bundle = new Bundle();
		if (imageItem != null) {
			bundle.putParcelable(INTENT_PARAM_IMAGE, imageItem);
		}

		bundle.putBoolean(INTENT_PARAM_ISCUTTING, isCutting);

		intent.putExtras(bundle);
		context.startActivity(intent);
	};

	/**
	 * Prefers the bitmap cached in the application object over bm, so bm is used only when nothing
	 * is cached; no cutting flag is sent because onCreate skips decoding once mOriginBitmap is
	 * set.
	 */
	public static final void launch(Context context, Bitmap bm,
			LocalImageItem imageItem) {
		if (context == null || bm == null) {
			return;
		}

		if (mOriginBitmap != null) {
			WengUtils.recycleBitmap(mOriginBitmap);
			mOriginBitmap = null;
		}
		if (WengApplication.getInstance().getCameraBitmap() != null) {
			mOriginBitmap = WengApplication.getInstance().getCameraBitmap();
		} else {
			mOriginBitmap = bm;
		}

		Intent intent = new Intent(context, PhotoFilterActivity.class);
		Bundle bundle = new Bundle();
		if (imageItem != null) {
			bundle.putParcelable(INTENT_PARAM_IMAGE, imageItem);
		}

		intent.putExtras(bundle);
		context.startActivity(intent);

		DLog.e("TAG", "phottFilteractivity launch");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photo_filter);

		DLog.d("wenhao", "onCreate....");

		// Null when the bitmap launch was called without an image item.
		mLocalImageItem = getIntent().getExtras().getParcelable(
				INTENT_PARAM_IMAGE);

		publishSessionContext = PublishSessionContext.getInstance();
		publishSessionContext
				.setPublishSessionState(PublishSessionState.WWPublishSessionState_Filter);
		// The bitmap launch may come with no image item.
		if (mLocalImageItem != null) {
			publishSessionContext.getPublishItem().setOriginImagePath(
					mLocalImageItem.mFilePath);
		}

		// Only the file launch reaches this branch; the decoded bitmap is also cached in the
		// application so a later bitmap launch reuses it.
		if (mOriginBitmap == null) {
			boolean iscutting = getIntent().getBooleanExtra(
					INTENT_PARAM_ISCUTTING, false);
			if (iscutting) {
				mOriginBitmap = BitmapFactory.decodeFile(mLocalImageItem.mFilePath);
			} else {
				mOriginBitmap = ImageUtils.decodeRoundAdjustPhotoFile(mLocalImageItem.mFilePath, PublishCutImageActivity.FILTER_IMAGE_WIDTH);
			}
			WengApplication.getInstance().setCameraBitmap(mOriginBitmap);
		}
		// When initialize fails the renderer is dropped; initScrollViewLayout then adds no icons,
		// and doShaderFilter can still show the plain copy but no shader result.
		mGLFrameBufferRender = new GLFrameBufferRender();
		if (!mGLFrameBufferRender.initialize()) {
			mGLFrameBufferRender.destroy();
			mGLFrameBufferRender = null;
		}

		initView();
		initShaderFilterList();

		// The default mode is the watermark tab, so this checks the watermark list; when it is
		// empty no icons and no timer are set up.
		if (currentFilterList().size() > 0) {
			initScrollViewLayout();
			initTimer();
		} else {
			Toast.makeText(this, "未成功加载水印!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Every button routes to onClick; the preview shows the unfiltered bitmap until onResume
	 * renders the first filter.
	 */
	private void initView() {
		mBackButton = (ImageButton) findViewById(R.id.camera_filter_back_imagebutton);
		mConfirmButton = (ImageButton) findViewById(R.id.camera_filter_confirm_imagebutton);
		mLeftRollButton = (ImageButton) findViewById(R.id.camera_filter_statusbar_rollleft_imagebutton);
		mRightRollButton = (ImageButton) findViewById(R.id.camera_filter_statusbar_rollright_imagebutton);

		mBackButton.setOnClickListener(this);
		mConfirmButton.setOnClickListener(this);
		mLeftRollButton.setOnClickListener(this);
		mRightRollButton.setOnClickListener(this);

		mWaterMarkRb = (RadioButton) findViewById(R.id.camera_filter_statusbar_watermark_button);
		mFilterMarkRb = (RadioButton) findViewById(R.id.camera_filter_statusbar_filter_button);

		mWaterMarkRb.setOnClickListener(this);
		mFilterMarkRb.setOnClickListener(this);

		mCoverImage = (ImageView) findViewById(R.id.camera_filter_cover_imageview);
		mFilterImage = (ImageView) findViewById(R.id.camera_filter_filterimage_imageview);
		mFilterImage.setImageBitmap(mOriginBitmap);

		mFilterName = (TextView) findViewById(R.id.camera_filter_titlename_textview);
		mImageLayout = findViewById(R.id.camera_filter_image_layout);
		mScrollViewLayout = (LinearLayout) findViewById(R.id.camera_filter_content_layout);

	}

	private void initShaderFilterList() {
		// Builds the lists once; later calls keep the existing order and the clearing done to
		// index 0.
		if (mShaderList == null || mWaterList == null) {
			mShaderList = new ArrayList<Entry<String, WengFilterModel>>(
					WengFilterConfig.getInstance().getShaderFilterMap()
							.entrySet());
			mWaterList = new ArrayList<Entry<String, WengFilterModel>>(
					WengFilterConfig.getInstance().getWaterFilterMap()
							.entrySet());

			// Sorts ascending by priority, so lower priority values appear first in the icon
			// strip.
			Collections.sort(mShaderList,
					new Comparator<Entry<String, WengFilterModel>>() {

						@Override
						public int compare(Entry<String, WengFilterModel> lhs,
								Entry<String, WengFilterModel> rhs) {
							return Long.valueOf(lhs.getValue().getPriority())
									.compareTo(
											Long.valueOf(rhs.getValue()
													.getPriority()));
						}
					});

			Collections.sort(mWaterList,
					new Comparator<Entry<String, WengFilterModel>>() {

						@Override
						public int compare(Entry<String, WengFilterModel> lhs,
								Entry<String, WengFilterModel> rhs) {
							return Long.valueOf(lhs.getValue().getPriority())
									.compareTo(
											Long.valueOf(rhs.getValue()
													.getPriority()));
						}
					});

			if (mShaderList.size() > 0) {
				mShaderList.get(0).getValue().setCover(null);
			}

			if (mWaterList.size() > 0) {
				mWaterList.get(0).getValue().setCover(null);
			}
		}
	}

	/**
	 * Rebuilds the icon strip for the active list, and clearing mLimitedTime first keeps the timer
	 * from updating labels of removed icons.
	 */
	private void initScrollViewLayout() {
		mScrollViewLayout.removeAllViews();
		mLimitedTime.clear();
		ArrayList<Entry<String, WengFilterModel>> tempModelList = currentFilterList();
		for (int i = 0; i < tempModelList.size(); i++) {
			if (mGLFrameBufferRender != null) {
				WengFilterModel item = tempModelList.get(i).getValue();
				LinearLayout itemLayout = (LinearLayout) this
						.getLayoutInflater().inflate(R.layout.filtericon_layout,
								null);
				ImageView filterImage = (ImageView) itemLayout
						.findViewById(R.id.imageView);
				filterImage.setOnTouchListener(new IconOnTouchListener());
				// The list index is stored as the tag and read back by IconOnTouchListener on
				// touch release.
				filterImage.setTag(i);

				// A watermark with an empty cover gets no image set; one with a cover shows its
				// icon bitmap on the watermark tab.
				if (WengFilterConfig.CATEGORY_WATERMARK == item.category) {
					if (!TextUtils.isEmpty(item.cover)) {
						if (mCurrentFilterMode == R.id.camera_filter_statusbar_watermark_button) {
							filterImage.setImageBitmap(item.iconBitmap);
						} else {
							filterImage.setImageResource(item.resId);
						}
					}
				} else {
					filterImage.setImageResource(item.resId);
				}
				// Frames the icon at mFilterIndex, which the tab switch sets to the saved position
				// before calling this.
				if (mFilterIndex == i) {
					lastImageView = filterImage;
					filterImage
							.setBackgroundResource(R.drawable.image_orangecolor_shape);
				}
				TextView textView = (TextView) itemLayout
						.findViewById(R.id.textView);

				// Items with an end time get a countdown label and may be registered for timer
				// updates; the rest show their name.
				if (item.etime != null) {
					textView.setText(getCurrentSecondTimeText(textView, item));
				} else {
					textView.setText(item.name);
				}

				mScrollViewLayout.addView(itemLayout);
			}
		}

		mFilterIndex = currentFilterPosition();
	}

	/**
	 * Stores the index as the position of the active list, then renders both halves from the saved
	 * positions: on the watermark tab, tapping index 2 while the shader position is 3 renders
	 * shader 3 and overlays watermark 2.
	 */
	private void doFilter(final int index) {
		DLog.d("wenhao", TAG + "doFilter...");
		mFilterIndex = index;
		if (mCurrentFilterMode == R.id.camera_filter_statusbar_watermark_button) {
			mWaterMarkPosition = mFilterIndex;
		} else {
			mShaderPosition = mFilterIndex;
		}
		// The bound is checked against the active list only.
		if (index < currentFilterList().size()) {
			WengFilterModel item = new WengFilterModel();
			item.shaderClassName = mShaderList.get(mShaderPosition).getValue().shaderClassName;
			item.iconBitmap = mWaterList.get(mWaterMarkPosition).getValue().iconBitmap;
			doShaderFilter(item.shaderClassName);
			doWaterFilter(item);
		}
	}

	/**
	 * A null icon bitmap hides the overlay and removes its drag listener; otherwise the overlay is
	 * sized and kept inside the preview.
	 */
	private void doWaterFilter(WengFilterModel item) {
		if (item.iconBitmap == null) {
			mCoverImage.setVisibility(View.GONE);
			mCoverImage.setOnTouchListener(null);
		} else {
			mCoverImage.setVisibility(View.VISIBLE);

			// Size is half the icon's pixel size times screen density, using integer halving
			// first; a 201 by 100 icon at density 2.0 becomes 200 by 100.
			mCoverWidth = (int) ((item.iconBitmap.getWidth() / 2) * foConst.SCREEN_DENSITY);
			mCoverHeight = (int) ((item.iconBitmap.getHeight() / 2) * foConst.SCREEN_DENSITY);

			int tempcoverX = mCoverPosX, tempcoverY = mCoverPosY;
					
			// Clamps the saved position into the preview; with a 1080 wide view, a 200 wide
			// overlay and x of 950, x becomes min(950, 880) = 880, and an overlay wider than the
			// view is pinned at 0.
			tempcoverX = Math.max(0, Math.min(tempcoverX, mFilterImage.getWidth() - mCoverWidth));
			tempcoverY = Math.max(0, Math.min(tempcoverY, mFilterImage.getHeight() - mCoverHeight));

		
			mCoverPosX = tempcoverX;
			mCoverPosY = tempcoverY;

			FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) mCoverImage
					.getLayoutParams();
			params.setMargins(mCoverPosX, mCoverPosY, mCoverPosX + mCoverWidth,
					mCoverPosY + mCoverHeight);
			params.width = mCoverWidth;// 注意：即使调用了setMargins方法图片宽高也是撑满屏幕宽高的，所以必须给控件设置宽和高
			params.height = mCoverHeight;
			mCoverImage.setLayoutParams(params);

			mCoverImage.setImageBitmap(item.iconBitmap);
			mCoverImage.setOnTouchListener(mCoverOnTouchListener);
		}
	}

	/**
	 * Drags the watermark overlay. Each move is measured from the finger position and overlay
	 * origin saved on press, not added step by step, so clamping never builds up drift: pressing
	 * at raw x 500 with left 100 and moving to 560 gives x 160.
	 */
	private View.OnTouchListener mCoverOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean pro = true;
			WengFilterModel item = mWaterList.get(mWaterMarkPosition)
					.getValue();
			if (v.getId() == R.id.camera_filter_cover_imageview) {
				// Size is recomputed from the selected watermark on every event, in the same way
				// doWaterFilter computes it.
				mCoverWidth = (int) ((item.iconBitmap.getWidth() / 2) * foConst.SCREEN_DENSITY);
				mCoverHeight = (int) ((item.iconBitmap.getHeight() / 2) * foConst.SCREEN_DENSITY);

				int coverWidth = mCoverWidth;
				int coverHeight = mCoverHeight;
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					mLeft = v.getLeft();// 获取控件的left
					mTop = v.getTop();
					mX = event.getRawX();// 移动时的x
					mY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					int disX = (int) (event.getRawX() - mX);
					int disY = (int) (event.getRawY() - mY);

					int tempcoverX = mLeft + disX, tempcoverY = mTop + disY;
					
					tempcoverX = Math.max(0, Math.min(tempcoverX, mFilterImage.getWidth() - coverWidth));
					tempcoverY = Math.max(0, Math.min(tempcoverY, mFilterImage.getHeight() - coverHeight));
					mCoverPosX = tempcoverX;
					mCoverPosY = tempcoverY;

					FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) v
							.getLayoutParams();
					params.setMargins(mCoverPosX, mCoverPosY, mCoverPosX
							+ coverWidth, mCoverPosY + coverHeight);
					params.width = coverWidth;// 注意：即使调用了setMargins方法图片宽高也是撑满屏幕宽高的，所以必须给控件设置宽和高
					params.height = coverHeight;
					v.setLayoutParams(params);

					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				// Redraws the parent after the overlay's layout params change.
				mImageLayout.invalidate();
				// Returning true keeps the move and release events of the gesture coming to this
				// listener.
				return pro;
			}
			return false;
		}
	};

	/**
	 * Clears the preview and recycles the previous result first, so the view never draws a
	 * recycled bitmap; on OutOfMemoryError it returns and leaves the preview empty.
	 */
	private void doShaderFilter(String shaderClass) {
		mFilterImage.setImageBitmap(null);
		WengUtils.recycleBitmap(mFilterBitmap);
		mFilterBitmap = null;
		// Reloads the source from the image item's file when the shared bitmap was recycled
		// elsewhere, and caches it in the application again.
		if (mOriginBitmap == null || mOriginBitmap.isRecycled()) {
			try {
				mOriginBitmap = null;
				mOriginBitmap = BitmapFactory.decodeFile(mLocalImageItem.mFilePath);
			} catch (OutOfMemoryError e) {
				System.gc();
				return;
			}

			WengApplication.getInstance().setCameraBitmap(mOriginBitmap);
		}
		if (mOriginBitmap != null) {
			// An empty class name or the first entry of FILTER_CLASS means no shader, so the
			// source is copied as is into a mutable RGB_565 bitmap.
			if (TextUtils.isEmpty(shaderClass)
					|| (shaderClass != null && shaderClass
							.equalsIgnoreCase(WengShaderModel.FILTER_CLASS[0]))) {
				try {
					mFilterBitmap = mOriginBitmap.copy(Bitmap.Config.RGB_565,
							true);
				} catch (OutOfMemoryError e) {
					System.gc();
					return;
				}

				mFilterImage.setImageBitmap(mFilterBitmap);
			} else {
				// With no renderer a shader choice shows nothing; the renderer's output is copied
				// into a mutable RGB_565 bitmap, and that copy is what the preview shows.
				if (mGLFrameBufferRender != null) {
					if (mFilterBitmap != null && !mFilterBitmap.isRecycled()) {
						mFilterBitmap.recycle();
					}
					mFilterBitmap = null;
					try {
						// 拷贝FrameBuffer方式 
						mFilterBitmap = mGLFrameBufferRender
								.renderFrameBuffer(mOriginBitmap, shaderClass)
								.copy(Bitmap.Config.RGB_565, true);

					} catch (OutOfMemoryError e) {
						System.gc();
						return;
					}

					mFilterImage.setImageBitmap(mFilterBitmap);
				}
			}
		}
	}

	/**
	 * Without a filter result the source is copied and no watermark is drawn; otherwise the filter
	 * result is copied and the selected watermark is drawn only if it has an icon.
	 */
	private void doConfirmFilter() {
		if (mFilterBitmap == null) {
			lastBitmap = mOriginBitmap.copy(Bitmap.Config.RGB_565, true);
		} else {
			lastBitmap = mFilterBitmap.copy(Bitmap.Config.RGB_565, true);
			WengFilterModel item = new WengFilterModel();
			item.iconBitmap = mWaterList.get(mWaterMarkPosition).getValue().iconBitmap;
			if (item.iconBitmap != null) {
				doDrawWaterMark(item);
			}
		}
	}

	/**
	 * Maps the overlay from view coordinates to bitmap pixels and draws the scaled icon onto
	 * lastBitmap.
	 */
	private void doDrawWaterMark(WengFilterModel item) {
		// Fallback when called without a prepared copy; it makes an ARGB_8888 copy so that Canvas
		// can draw on it.
		if (lastBitmap == null) {
			lastBitmap = mFilterBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}

		// Entries 0 and 4 of the image matrix are the x and y scale, giving the displayed image
		// size; the image is assumed centred in the view.
		Matrix matrix = mFilterImage.getImageMatrix();
		float[] values = new float[9];
		matrix.getValues(values);

		int oBitmapWidth = lastBitmap.getWidth();
		int oBitmapHeight = lastBitmap.getHeight();
		float imageWidth = oBitmapWidth * values[0];
		float imageHeight = oBitmapHeight * values[4];

		Canvas canvas = new Canvas(lastBitmap);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		// Example: bitmap 1000 wide, scale 0.9, view 1080, so the shown width is 900 and each side
		// margin is 90; an overlay at x 290 with width 180 gives tempX 200, x 0.222, w 0.2, so
		// rectX 222 and rectW 200.
		float tempX = mCoverPosX - (mFilterImage.getWidth() - imageWidth) / 2;
		float tempY = mCoverPosY - (mFilterImage.getHeight() - imageHeight) / 2;

		// 获得窗口的缩放比例
		float x = tempX / imageWidth;
		float y = tempY / imageHeight;
		float w = mCoverWidth / imageWidth;
		float h = mCoverHeight / imageHeight;

		int rectX = (int) (oBitmapWidth * x);
		int rectY = (int) (oBitmapHeight * y);
		int rectW = (int) (oBitmapWidth * w);
		int rectH = (int) (oBitmapHeight * h);
		Bitmap watermarkImage = Bitmap.createScaledBitmap(item.iconBitmap, rectW,
				rectH, true);
		canvas.drawBitmap(watermarkImage, rectX, rectY, null);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Releases all three bitmaps, stops the countdown and returns to the camera screen.
		case R.id.camera_filter_back_imagebutton:
			WengUtils.recycleBitmap(mOriginBitmap);
			WengUtils.recycleBitmap(mFilterBitmap);
			WengUtils.recycleBitmap(lastBitmap);

			mOriginBitmap = null;
			mFilterBitmap = null;
			lastBitmap = null;
			if (mTimer != null) {
				mTimer.cancel();
			}
			CameraActivity.launch(this);
			UmengEventUtils.visitCamera(this);
			finish();
			break;
		case R.id.camera_filter_confirm_imagebutton:
			String e = null;
			if (mWaterList != null && mWaterList.size() > mWaterMarkPosition) {
				e = mWaterList.get(mWaterMarkPosition).getValue().etime;
			}
			// The end time is in epoch seconds, compared with the current time in seconds; an end
			// time of 0 means no limit, so it never shows the expiry dialog.
			if (e != null) {
				long endTime = Long.valueOf(e);
				long time = (Calendar.getInstance().getTimeInMillis()) / 1000;
				if (time > endTime) {
					// 这个水印已经过期
					if (endTime != 0) {
						waterExpiredDialog();
						return;
					}
				}
			}
			doConfirmFilter();
			// lastBitmap is a separate copy, so the filter result can be recycled here; onResume
			// renders it again if the user comes back.
			WengUtils.recycleBitmap(mFilterBitmap);
			mFilterBitmap = null;
			if (lastBitmap != null && !lastBitmap.isRecycled()) {
				LocalImageItem imageItem = new LocalImageItem();
				String filePath = WengUtils.generateTakePictureFilePath();
				// Saving runs in the background while the publish screen receives both the new
				// path and the same bitmap, and the path is also stored in the publish session.
				new SaveImageTask(this, lastBitmap, filePath).execute();
				publishSessionContext.getPublishItem().setFilterImagePath(
						filePath);
				imageItem.mFilePath = filePath;
				PublishActivity.launch(this, imageItem, lastBitmap);
				UmengEventUtils.visitWengPublish(this);
			}
			break;
		case R.id.camera_filter_statusbar_rollright_imagebutton:
			// Replaces the source with a rotated bitmap and re-renders with the current filter and
			// watermark.
			mOriginBitmap = ImageUtils.rotate(mOriginBitmap, 90, true);
			doFilter(mFilterIndex);
			UmengEventUtils.clickRollRight(this);
			break;
		case R.id.camera_filter_statusbar_rollleft_imagebutton:
			mOriginBitmap = ImageUtils.rotate(mOriginBitmap, -90, true);
			doFilter(mFilterIndex);
			UmengEventUtils.clickRollLeft(this);
			break;
		case R.id.camera_filter_statusbar_watermark_button:
			// Restores the saved watermark position, rebuilds the strip and starts the countdown
			// timer.
			if (mCurrentFilterMode != R.id.camera_filter_statusbar_watermark_button) {
				mFilterIndex = mWaterMarkPosition;
				mCurrentFilterMode = R.id.camera_filter_statusbar_watermark_button;
				initScrollViewLayout();

				initTimer();

				switchFilterName();
			}
			break;
		case R.id.camera_filter_statusbar_filter_button:
			if (mCurrentFilterMode != R.id.camera_filter_statusbar_filter_button) {
				mFilterIndex = mShaderPosition;
				mCurrentFilterMode = R.id.camera_filter_statusbar_filter_button;
				// Cancels the timer and nulls it so the watermark tab can create a fresh one.
				if (mTimer != null) {
					mTimer.cancel();
				}

				mTimer = null;
				initScrollViewLayout();

				switchFilterName();
			}
			break;
		}
	}

	/**
	 * Shows the title label and colours the active tab orange and the other tab dark grey.
	 */
	private void switchFilterName() {
		mFilterName.setVisibility(View.VISIBLE);
		if (mCurrentFilterMode == R.id.camera_filter_statusbar_watermark_button) {
			mWaterMarkRb.setTextColor(getResources().getColor(
					R.color.base_orange));
			mFilterMarkRb.setTextColor(getResources().getColor(
					R.color.dark_gray));

		} else {
			mWaterMarkRb.setTextColor(getResources()
					.getColor(R.color.dark_gray));
			mFilterMarkRb.setTextColor(getResources().getColor(
					R.color.base_orange));
		}
	}

	private int currentFilterPosition() {
		return (mCurrentFilterMode == R.id.camera_filter_statusbar_watermark_button) ? mWaterMarkPosition
				: mShaderPosition;
	}

	private ArrayList<Entry<String, WengFilterModel>> currentFilterList() {
		return (mCurrentFilterMode == R.id.camera_filter_statusbar_watermark_button) ? mWaterList
				: mShaderList;
	}

	/**
	 * Acts only on touch release: it reads the index tag, re-renders, moves the orange frame and
	 * records the chosen name in the publish session.
	 */
	private class IconOnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			boolean pro = true;

			if (v instanceof ImageView) {
				ImageView view = (ImageView) v;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					Integer i = (Integer) view.getTag();

					WengFilterModel item = currentFilterList().get(i).getValue();
					doFilter(i);

					lastImageView
							.setBackgroundResource(R.drawable.image_graycolor_shape);
					view.setBackgroundResource(R.drawable.image_orangecolor_shape);

					lastImageView = view;

					if (mCurrentFilterMode == R.id.camera_filter_statusbar_watermark_button) {
						// Watermark index 0 stores an empty name rather than the entry's name.
						if (i == 0) {
							PublishSessionContext.getInstance().getPublishItem().setWaterName("");
						} else {
							PublishSessionContext.getInstance().getPublishItem().setWaterName(item.name);
						}
					} else {
						PublishSessionContext.getInstance().getPublishItem().setFilterName(item.name);
					}
					
					UmengEventUtils.selectFilter(PhotoFilterActivity.this,
							  item.name);

				default:

					break;
				}
			} else {
				pro = false;
			}

			return pro;
		}

	};

	/**
	 * Daemon timer, so it does not keep the process alive, firing at once and then every 1000 ms;
	 * the task runs off the UI thread, so each label change is posted to its own TextView.
	 */
	private void initTimer() {
		if (mTimer == null) {
			mTimer = new Timer(true);

			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					if (mLimitedTime.size() > 0) {
						for (LimitedWaterItem item : mLimitedTime) {
							final TextView tv = item.getTv();
							final WengFilterModel it = item.getItem();
							tv.post(new Runnable() {
								@Override
								public void run() {
									tv.setText(setDataText(it));
								}

							});
						}

					}
				}

			};

			mTimer.schedule(task, 0, 1000);
		}
	}

	/**
	 * Builds the countdown text for a label refreshed by the timer, measured from the current
	 * epoch second.
	 */
	private String setDataText(WengFilterModel item) {
		long endTime = Long.valueOf(item.etime);
		long time = (Calendar.getInstance().getTimeInMillis()) / 1000;
		String str = "限时" + ":" + getTimeText(time, endTime);
		return str;
	}

	/**
	 * An end time of 0 shows the plain name; a future end time shows a countdown and registers the
	 * label for timer updates; a past end time shows a fixed ended label that is never updated.
	 */
	private String getCurrentSecondTimeText(TextView tv, WengFilterModel item) {
		String name = item.name;
		long endTime = Long.valueOf(item.etime);
		long time = (Calendar.getInstance().getTimeInMillis()) / 1000;
		String str = "";
		// endTime 为 0 表示不限时
		if (endTime == 0) {
			str = name;
		} else if (time < endTime) {
			str = "限时" + ":" + getTimeText(time, endTime);
			LimitedWaterItem waterItem = new LimitedWaterItem();
			waterItem.setItem(item);
			waterItem.setTv(tv);
			tv.setTextColor(getResources().getColor(R.color.base_orange));
			mLimitedTime.add(waterItem);
		} else {
			str = "限时" + ":" + "结束";
			tv.setTextColor(getResources().getColor(R.color.base_orange));
		}
		return str;
	}

	/**
	 * Splits the seconds left into days and a padded clock: 90061 seconds gives 1 day, then 3661
	 * seconds left gives 01:01:01.
	 */
	private String getTimeText(long time, long endTime) {
		long interval = endTime - time;
		long day = interval / (24 * 3600);
		long hour = interval % (24 * 3600) / 3600;
		long minute = interval % 3600 / 60;
		long second = (interval % 60);

		String str = day + "天\n " + judgeSize(hour) + ":" + judgeSize(minute) + ":" + judgeSize(second);
		return str;
	}

	/**
	 * Pads values below 10 to two digits, so 7 becomes "07" and 12 stays "12".
	 */
	private String judgeSize(long t) {
		String str = "";
		if (t < 10) {
			str = "0" + t;
		} else {
			str = t + "";
		}
		return str;
	}

	/**
	 * "水印过期提示框"
	 */
	private void waterExpiredDialog() {
		// Custom title with white centred text; the neutral button has no listener, so it only
		// closes the dialog.
		LinearLayout layout = new LinearLayout(this);
		LayoutParams pm = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		TextView title = new TextView(this);
		title.setText("水印过期");
		title.setTextSize(20);
		title.setTextColor(this.getResources().getColor(
				android.R.color.white));
		title.setGravity(Gravity.CENTER);
		layout.addView(title, pm);
		layout.setPadding(0, 20, 0, 20);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("很抱歉，该水印已经超过使用期限,请换其他水印，我们之后会添加更多新鲜有趣的水印供您使用，谢谢~");
		builder.setCustomTitle(layout);

		builder.setNeutralButton("好的", null);

		Dialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Does the same cleanup as the back button, then finishes through the superclass and opens the
	 * camera screen.
	 */
	@Override
	public void onBackPressed() {
		WengUtils.recycleBitmap(mOriginBitmap);
		WengUtils.recycleBitmap(mFilterBitmap);
		WengUtils.recycleBitmap(lastBitmap);

		mOriginBitmap = null;
		mFilterBitmap = null;
		lastBitmap = null;
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = null;
		super.onBackPressed();
		CameraActivity.launch(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PhotoFilterActivity.class.getName());
		MobclickAgent.onResume(this);

		// Renders again on every resume, which rebuilds the preview after confirm has recycled the
		// filter result.
		doFilter(mFilterIndex);
		DLog.d("wenhao", TAG + "onResume...");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PhotoFilterActivity.class.getName());
		MobclickAgent.onPause(this);
		DLog.d("wenhao", TAG + "onPause...");
	}

	@Override
	protected void onStart() {
		super.onStart();
		DLog.d("wenhao", TAG + "onStart...");

	}

	/**
	 * Also recycles the shared static source, so a later render reloads it from the file; the
	 * views drop their drawables so they cannot draw a recycled bitmap.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		WengUtils.recycleBitmap(mOriginBitmap);
		WengUtils.recycleBitmap(mFilterBitmap);
		WengUtils.recycleBitmap(lastBitmap);

		mFilterBitmap = mOriginBitmap = lastBitmap = null;

		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = null;

		if (mFilterImage != null) {
			mFilterImage.setImageDrawable(null);
		}

		if (mCoverImage != null) {
			mCoverImage.setImageDrawable(null);
		}

		if (lastImageView != null) {
			lastImageView.setImageDrawable(null);
		}

		System.gc();
	}

}
