/*
 * Lets the user choose whether to crop the picked photo to a square before it moves on to the
 * filter screen. onCreate decodes the photo once from the file path passed in the intent and shows
 * the same bitmap in two views: a plain view and a crop view sized to the 640 by 640 filter
 * constants. The crop button flips mCut and swaps which view is visible. The confirm button reads
 * mCut to choose between sending the cropped bitmap and sending only the image item to
 * PhotoFilterActivity. onDestroy recycles the decoded original.
 */
package com.calterio.wengweng.activity.publish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fo.export.util.ImageUtils;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.photoalbum.LocalImageItem;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.base.PublishSessionContext;
import com.calterio.wengweng.widget.scaleimage.CutImageView;
import com.umeng.analytics.MobclickAgent;

/**
 * 修剪图片的界面
 */
public class PublishCutImageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Width handed to the decoder and to the crop view; together with the height below it fixes
     * the crop area at 640 by 640.
     */
    public static final int FILTER_IMAGE_WIDTH = 640;

    public static final int FILTER_IMAGE_HEIGHT = 640;

    private static final String INTENT_PARAM_IMAGE = "image";

    private CutImageView mCutImageView;

    /**
     * True while the crop view is visible. It starts false, so confirming without touching the
     * crop button takes the uncropped path.
     */
    private boolean mCut = false;

    /**
     * The image item travels as a Parcelable extra under the key above, and onCreate reads it back
     * with that same key.
     */
    public static void launch(Context context, LocalImageItem imageItem) {
        Intent intent = new Intent(context, PublishCutImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(INTENT_PARAM_IMAGE, imageItem);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private Bitmap mOriginBmp;
    private LocalImageItem mLocalImageItem;

    private ImageView mCancelImageView;
    private ImageView mConfirmImageView;
    private ImageView mSelectCutImageView;
    private ImageView mOriginImageView;

    private PublishSessionContext publishSessionContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_image);
        publishSessionContext = PublishSessionContext.getInstance();

        // If the extra is missing, mOriginBmp stays null and both image views below are given a
        // null bitmap.
        mLocalImageItem = getIntent().getExtras().getParcelable(INTENT_PARAM_IMAGE);
        if (mLocalImageItem != null) {
            mOriginBmp = ImageUtils.decodeRoundAdjustPhotoFile(mLocalImageItem.mFilePath, FILTER_IMAGE_WIDTH);
        }

        mCancelImageView = (ImageView) findViewById(R.id.camera_cut_cancel_imageview);
        mCancelImageView.setOnClickListener(this);

        mConfirmImageView = (ImageView) findViewById(R.id.camera_cut_confirm_imageview);
        mConfirmImageView.setOnClickListener(this);

        mSelectCutImageView = (ImageView) findViewById(R.id.camera_cut_imageview);
        mSelectCutImageView.setOnClickListener(this);

        mCutImageView = (CutImageView) findViewById(R.id.cutiamge_scaleimage);
        // The crop view is given the same 640 by 640 size as the filter constants.
        mCutImageView.init(0, FILTER_IMAGE_WIDTH, FILTER_IMAGE_HEIGHT);
        mCutImageView.setImageBitmap(mOriginBmp);

        mOriginImageView = (ImageView) findViewById(R.id.un_cutimage_sacleimage);
        mOriginImageView.setImageBitmap(mOriginBmp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_cut_confirm_imageview:
                if (mCut) {
                    // The cropped result is checked below before it goes anywhere; a null or
                    // already recycled bitmap stops the flow with a toast.
                    Bitmap bitmap = mCutImageView.cutImage();
                    // The original stays in the crop view for a later crop; onDestroy recycles it.
                    if (bitmap == null || bitmap.isRecycled()) {
                        Toast.makeText(PublishCutImageActivity.this, "图片不存在", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // bitmap超过了2000 * 2500 的尺寸，就 toast提示图片过大
                    if (bitmap.getWidth() * bitmap.getHeight() > 5000000) {
                        Toast.makeText(PublishCutImageActivity.this, "图片过大", Toast.LENGTH_LONG).show();
                        return;
                    }

                    PhotoFilterActivity.launch(this, bitmap, mLocalImageItem);
                } else {
                    // Only the item is sent, with the flag false, so the filter screen gets no
                    // bitmap from this screen.
                    PhotoFilterActivity.launch(this, false, mLocalImageItem);
                }

                break;

            case R.id.camera_cut_cancel_imageview:
                finish();
                break;

            case R.id.camera_cut_imageview:
                if (mCut) {
                    // The button icon switches to screen mode and the full image returns; a later
                    // confirm ignores the crop view.
                    mSelectCutImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_cut_screen_mode));
                    mCutImageView.setVisibility(View.GONE);
                    mOriginImageView.setVisibility(View.VISIBLE);
                    mCut = false;
                } else {
                    mSelectCutImageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.icon_cut_square_mode));
                    mCutImageView.setVisibility(View.VISIBLE);
                    mOriginImageView.setVisibility(View.GONE);
                    mCut = true;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(PublishCutImageActivity.class.getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PublishCutImageActivity.class.getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCutImageView = null;
        mLocalImageItem = null;
        // The recycled check stops a second recycle of the same bitmap.
        if (mOriginBmp != null && !mOriginBmp.isRecycled()) {
            mOriginBmp.recycle();
        }
        mOriginBmp = null;
    }
}
