/*
 * Lets the user pan and pinch-zoom a bitmap behind a fixed, centered crop frame, then renders what
 * lies inside the frame into a new bitmap of a target size. onLayout picks the frame size from the
 * cut mode and the bitmap's aspect, centers the frame, and sets the image matrix so the image
 * covers it. Touch moves and scale-detector callbacks post translations and scales onto that same
 * matrix, and on release adjustPan clamps the scale and snaps the edges back over the frame. init
 * must run before any touch, since it creates the scale detector, and cutImage relies on a
 * completed layout.
 */
package com.calterio.wengweng.widget.scaleimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fo.export.foConst;
import com.fo.export.util.DLog;
import com.calterio.wengweng.utils.WengUtils;

public class CutImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    private static final String TAG = "CutImageView";
    private static final int INVALID_POINTER_ID = -1;

    /**
     * Frame sizes are in dp and are multiplied by SCREEN_DENSITY in onLayout; at density 2 the
     * horizontal frame becomes 600x450 pixels.
     */
    private static final int HORI_WIDTH = 300;
    private static final int HORI_HEIGHT = 225;

    private static final int SQUARE_WIDTH = 300;
    private static final int SQUARE_HEIGHT = 300;

    private static final int VERT_WIDTH = 270;
    private static final int VERT_HEIGHT = 360;

    /**
     * Upper bound for the matrix x-scale in adjustScale; onScaleBegin refuses pinches when the
     * initial cover scale already reaches it.
     */
    private static final int MAX_SCALE = 4;

    /**
     * In onLayout, 1 selects the vertical frame and 0 the square one. -1 picks a frame from the
     * bitmap's aspect, and any other value gives the horizontal frame.
     */
    private int mCutMode = 0;
    private int mDestWidth = 0;
    private int mDestHeight = 0;

    private Bitmap mBitmap;

    private int outlineWidth = 0;
    private int outlineHeight = 0;

    private Matrix mImageMatrix;
    private RectF mImageOriRect = new RectF();
    private Paint mMaskPaint = new Paint();
    private Paint mOutlinePaint = new Paint();
    private RectF mCropBounds = new RectF();
    private Path mCropPath = new Path();

    /**
     * 0 vertical, 1 square, 2 horizontal; set in onLayout and read by cutImage to choose the
     * output dimensions.
     */
    private int mFrameShape = 0;

    private ScaleGestureDetector mScaleDetector;
    /**
     * Cover scale computed in onLayout; adjustScale restores it whenever the user zooms out below
     * it.
     */
    private float mOriginScale;
    /**
     * Becomes true only after onLayout has configured the matrix, so pinching is ignored before
     * the first real layout.
     */
    private boolean mSetuped = false;
    private Rect mDrawRect = new Rect();

    private float mLastX;
    private float mLastY;
    private int mActivePointerId;

    private int mRealSmallDimens;
    private int mRealBigDimens;

    public CutImageView(Context context, AttributeSet attri) {
        super(context, attri);
    }

    @SuppressLint("NewApi")
    public void init(int cutMode, int dstWidth, int dstHeight) {
        // Must be called before the first touch event, because onTouchEvent calls mScaleDetector
        // without a null check.
        this.mCutMode = cutMode;
        this.mDestWidth = dstWidth;
        this.mDestHeight = dstHeight;

        // Alpha 0x77 makes the mask a translucent black over everything outside the frame, and the
        // outline a translucent white.
        mMaskPaint.setColor(0x77000000);
        mMaskPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mOutlinePaint.setColor(0x77FFFFFF);
        mOutlinePaint.setStrokeWidth(2);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setAntiAlias(true);

        mScaleDetector = new ScaleGestureDetector(getContext(), this);

        // Forces software rendering so the clipPath with DIFFERENCE in onDraw is drawn by the
        // software renderer.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        DLog.w(TAG, "real demensions >> %d : %d", mRealSmallDimens, mRealBigDimens);
    }

    /**
     * Stores the mode and asks for a layout, whose onLayout recomputes the frame size and shape.
     */
    public boolean resetCropBorder(int cutMode) {
        mCutMode = cutMode;
        requestLayout();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn, not even the image, until onLayout has stored a bitmap.
        if (mBitmap == null || mBitmap.isRecycled()) {
            DLog.w(TAG, "  !!!!!!!!!!!!  mBtimap is recycled .........");
            return;
        }

        super.onDraw(canvas);
        if (mCropBounds != null) {
            canvas.save();
            // Clipping out the frame rectangle keeps the mask bands below from darkening the crop
            // area even where they overlap it.
            canvas.clipPath(mCropPath, Region.Op.DIFFERENCE);
            CutImageView.this.getDrawingRect(mDrawRect);

            // The top band ends at (actualHeight - outlineHeight - lessHeight) / 2; with height
            // 1920, status bar 60, outline 720 and density 2 that is (1860 - 720 - 100) / 2 = 520.
            float lessHeight = 50 * foConst.SCREEN_DENSITY;
            float realScreenHeight = getResources().getDisplayMetrics().heightPixels;
            int statusBarHeight = WengUtils.getStatusBarHight(getContext());
            float actualHeight = realScreenHeight - statusBarHeight;
            float realScreenWidth = getResources().getDisplayMetrics().widthPixels;

            float lowerHeight = actualHeight - outlineHeight - lessHeight - ((actualHeight - outlineHeight - lessHeight) / 2);

            // Four bands: the top, from the frame bottom down to actualHeight, and left and right
            // strips between them, each side strip (screen width - outline width) / 2 wide.
            canvas.drawRect(0, 0, realScreenWidth, (actualHeight - outlineHeight - lessHeight) / 2, mMaskPaint);
            canvas.drawRect(0, mCropBounds.bottom, realScreenWidth, actualHeight, mMaskPaint);
            canvas.drawRect(0, (actualHeight - outlineHeight - lessHeight) / 2, (realScreenWidth - outlineWidth) / 2, mCropBounds.bottom,
                    mMaskPaint);
            canvas.drawRect(realScreenWidth - (realScreenWidth - outlineWidth) / 2, (actualHeight - outlineHeight - lessHeight) / 2, realScreenWidth,
                    mCropBounds.bottom, mMaskPaint);

            // The frame outline is drawn only when a nonzero status bar height is reported.
            if (statusBarHeight != 0) {
                canvas.drawPath(mCropPath, mOutlinePaint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        Bitmap bm = null;
        // The cast requires a BitmapDrawable; any other drawable type throws ClassCastException
        // here.
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        if (drawable != null) {
            bm = drawable.getBitmap();
        }

        DLog.w(TAG, "onLayout [bm=%s], [w=%d], [h=%d]", bm, getWidth(), getHeight());

        // Returning here leaves mSetuped false, so pinch gestures stay disabled until a layout
        // with a bitmap and nonzero width.
        if (bm == null || getWidth() == 0) {
            return;
        }

        mBitmap = bm;
        // All later pan, zoom and crop calculations read and modify this matrix.
        mImageMatrix = getImageMatrix();

        int imageWidth = bm.getWidth();
        int imageHeight = bm.getHeight();

        mImageOriRect.set(0, 0, imageWidth, imageHeight);

        DLog.w(TAG, "----- [imageWidth=%d, [imageHeight]=%d, [imageMatrix]=%s", imageWidth, imageHeight, mImageMatrix);

        float density = foConst.SCREEN_DENSITY;
        // Example: with mode -1, an 800x600 bitmap fails both the width<height and the equal-sides
        // tests and gets the horizontal frame.
        if ((mCutMode == -1 && imageWidth < imageHeight) || mCutMode == 1) {
            this.outlineWidth = Math.round(VERT_WIDTH * density);
            this.outlineHeight = Math.round(VERT_HEIGHT * density);
            mFrameShape = 0;
        } else if ((mCutMode == -1 && imageWidth == imageHeight) || mCutMode == 0) {
            this.outlineWidth = Math.round(SQUARE_WIDTH * density);
            this.outlineHeight = Math.round(SQUARE_HEIGHT * density);
            mFrameShape = 1;
        } else {
            this.outlineWidth = Math.round(HORI_WIDTH * density);
            this.outlineHeight = Math.round(HORI_HEIGHT * density);
            mFrameShape = 2;
        }

        DLog.w(TAG, "w=%d , h=%d", getWidth(), getHeight());
        DLog.w(TAG, "oulineWidth=%d, oulineHeight=%d", outlineWidth, outlineHeight);

        // Halving centers the frame; a 1080-wide view with a 600-wide frame gives left 240.
        int cropLeft = (getWidth() - this.outlineWidth) >> 1;
        int cropTop = (getHeight() - this.outlineHeight) >> 1;
        mCropBounds.set(cropLeft, cropTop, cropLeft + outlineWidth, cropTop + outlineHeight);

        DLog.w(TAG, "------ mCropBounds>> %s", mCropBounds);

        mCropPath.reset();
        mCropPath.addRect(mCropBounds, Path.Direction.CW);

        float scaleX = (float) outlineWidth / imageWidth;
        float scaleY = (float) outlineHeight / imageHeight;
        // Taking the larger ratio makes the image cover the frame. A 1200x900 bitmap in a 540x720
        // frame gives 0.45 and 0.8, so 0.8 yields 960x720, filling the frame height and
        // overflowing its width.
        float scale = scaleX > scaleY ? scaleX : scaleY;

        DLog.w(TAG, "---- scaleX=%f  scaleY=%f   scale=%f", scaleX, scaleY, scale);

        mOriginScale = scale;
        mImageMatrix.setScale(scale, scale);

        RectF bounds = requestImageBounds();

        DLog.w(TAG, "***** new Bounds>> %s", bounds);

        // Centering the scaled image in the view, like the frame, puts the covering image over the
        // whole frame.
        int transtlationX = (getWidth() - (int) bounds.width()) >> 1;
        int transtlationY = (getHeight() - (int) bounds.height()) >> 1;

        mImageMatrix.postTranslate(transtlationX, transtlationY);

        DLog.w(TAG, "------ after adjust Matrix>>%s", mImageMatrix);

        mSetuped = true;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean valid = false;
        // The scale detector sees every event first so it can track pinches alongside the pan
        // logic below.
        mScaleDetector.onTouchEvent(ev);

        final int action = ev.getAction();
        int pointerIndex = -1;
        float cx;
        float cy;

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                cx = ev.getX();
                cy = ev.getY();
                // A down outside the current image bounds returns false, so the rest of that
                // gesture is not delivered here.
                valid = isHited(cx, cy);
                if (valid) {
                    mLastX = cx;
                    mLastY = cy;
                    mActivePointerId = ev.getPointerId(0);
                } else {
                    return false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                pointerIndex = ev.findPointerIndex(mActivePointerId);
                cx = ev.getX(pointerIndex);
                cy = ev.getY(pointerIndex);
                // Panning pauses during a pinch, but the last position is still updated so the pan
                // resumes without a jump.
                if (!mScaleDetector.isInProgress()) {
                    float dx = cx - mLastX;
                    float dy = cy - mLastY;
                    moveBy(dx, dy);
                }
                mLastX = cx;
                mLastY = cy;
                break;

            case MotionEvent.ACTION_UP:
                mActivePointerId = INVALID_POINTER_ID;
                // On release, the scale is clamped and the image is snapped to cover the frame
                // again.
                adjustPan();
                break;

            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = INVALID_POINTER_ID;
                adjustPan();
                break;

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndexNested = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndexNested);
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndexNested == 0 ? 1 : 0;
                    mLastX = ev.getX(newPointerIndex);
                    mLastY = ev.getY(newPointerIndex);
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
        }

        return true;
    }

    private boolean isHited(float cx, float cy) {
        RectF currBounds = requestImageBounds();
        DLog.w(TAG, "------ isHited>> x=%f, y=%f, bounds=%s", cx, cy, currBounds);
        return currBounds.contains(cx, cy);
    }

    private RectF requestImageBounds() {
        // Maps a copy of the bitmap rectangle through the current matrix, giving the image's
        // on-screen bounds without altering mImageOriRect.
        RectF rect = new RectF(mImageOriRect);
        DLog.w(TAG, "******* requestImageBounds>> %s", mImageMatrix);
        mImageMatrix.mapRect(rect);
        return rect;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = detector.getScaleFactor();
        float focusX = detector.getFocusX();
        float focusY = detector.getFocusY();
        // Scaling is unclamped during the gesture; limits are applied only by adjustScale on
        // release.
        mImageMatrix.postScale(scale, scale, focusX, focusY);
        invalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning false makes the detector reject the pinch.
        return mSetuped && mOriginScale < MAX_SCALE;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector, boolean cancel) {
        DLog.w(TAG, "-----------------  end scale gesture -------------");
    }

    private void moveBy(float x, float y) {
        mImageMatrix.postTranslate(x, y);
        invalidate();
    }

    private void adjustScale() {
        if (mOriginScale >= MAX_SCALE) {
            return;
        }
        // Reads only the x-scale entry; the matrix is built from uniform scales and translations,
        // so it stands for the overall scale.
        float size = findScaleFactor(mImageMatrix);

        DLog.w(TAG, "--------- current scale factor >> %f ----", size);

        float diff = 1;
        if (size < mOriginScale) {
            // Example: origin scale 0.8 and current 0.5 give diff 1.6, restoring 0.8; a current
            // scale of 6 gives 4 / 6, bringing it back to 4.
            diff = mOriginScale / size;
        } else if (size > MAX_SCALE) {
            diff = (float) MAX_SCALE / size;
        }

        // Without a pivot this scales about (0,0) and shifts the image; adjustPan's snapping runs
        // right after.
        mImageMatrix.postScale(diff, diff);

        invalidate();

    }

    private static float findScaleFactor(Matrix matrix) {
        if (matrix == null) {
            return 0f;
        }

        float[] f = new float[9];
        matrix.getValues(f);
        return f[0];
    }

    private void adjustPan() {
        adjustScale();
        RectF imageBounds = requestImageBounds();
        RectF cropBounds = mCropBounds;

        // Each axis is corrected from one side only. Example: image left 300 and frame left 240
        // give deltaX -60, pulling the image's left edge onto the frame's.
        if (!imageBounds.contains(cropBounds)) {
            float deltaX = 0;
            float deltaY = 0;
            if (imageBounds.left > cropBounds.left) {
                deltaX = cropBounds.left - imageBounds.left;
            } else if (imageBounds.right < cropBounds.right) {
                deltaX = cropBounds.right - imageBounds.right;
            }

            if (imageBounds.top > cropBounds.top) {
                deltaY = cropBounds.top - imageBounds.top;
            } else if (imageBounds.bottom < cropBounds.bottom) {
                deltaY = cropBounds.bottom - imageBounds.bottom;
            }

            if (deltaX != 0 || deltaY != 0) {
                mImageMatrix.postTranslate(deltaX, deltaY);
                invalidate();
            }
        }
    }

    /**
     * 裁剪
     */
    public Bitmap cutImage() {

        int objWidth;
        int objHeight;

        // Vertical outputs mDestWidth x mDestHeight, square outputs mDestWidth on both sides, and
        // horizontal swaps the two, so 540x720 becomes 720x540.
        if (mFrameShape == 0) {
            objWidth = mDestWidth;
            objHeight = mDestHeight;
        } else if (mFrameShape == 1) {
            objWidth = mDestWidth;
            objHeight = mDestWidth;
        } else {
            objWidth = mDestHeight;
            objHeight = mDestWidth;
        }

        // 根据本地尺寸做拉伸补偿
        float compenstionScaleX = (float) objWidth / mCropBounds.width();
        // Example: a 720x540 output from a 600x450 frame gives 1.2 on both axes.
        float compenstionScaleY = (float) objHeight / mCropBounds.height();

        // RGB_565 has no alpha channel, so the result is fully opaque.
        Bitmap resultBm = Bitmap.createBitmap(objWidth, objHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(resultBm);

        // A copy, so cropping leaves the on-screen matrix unchanged.
        Matrix cropMatrix = new Matrix(mImageMatrix);

        float offsetX = mCropBounds.left * -1;
        float offsetY = mCropBounds.top * -1;

        // Post operations apply after the existing transform: the frame's top-left moves to (0,0),
        // then the scale below stretches the frame to the output size.
        cropMatrix.postTranslate(offsetX, offsetY);

        // Adds anti-aliasing and bitmap filtering for a smoother resample.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        cropMatrix.postScale(compenstionScaleX, compenstionScaleY);
        try {
            // A drawing failure is only printed; the bitmap is returned anyway, possibly blank.
            canvas.drawBitmap(mBitmap, cropMatrix, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultBm;
    }
}
