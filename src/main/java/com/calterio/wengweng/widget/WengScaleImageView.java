/*
 * Photo viewer that draws its drawable through one matrix. fitImage resets that matrix whenever
 * the drawable or the view size changes. Pinches from the platform ScaleGestureDetector scale the
 * matrix around the fingers' focus, and one-finger drags translate it. After every change,
 * keepInView moves the image back so it covers the view or is centred in it. mFitScale, set by
 * fitImage, is the lower limit for zoom and the reference for whether the parent may take drags.
 */
package com.calterio.wengweng.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Full-size photo view: the image starts fitted and centred, and can be pinch-zoomed up to
 * MAX_ZOOM times that size and panned with one finger. It never shrinks below the fitted size and
 * is kept covering the view (or centred where it is smaller than the view).
 */
public class WengScaleImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    private final RectF mBounds = new RectF();
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private float mFitScale = 1f;
    private float mLastX;
    private float mLastY;
    private int mActivePointerId = -1;

    public WengScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The image matrix only affects drawing in MATRIX scale type, so without this
        // setImageMatrix would change nothing.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mMatrix.getValues(mValues);
                float current = mValues[Matrix.MSCALE_X];
                // Clamps the new scale to mFitScale up to mFitScale * MAX_ZOOM. For example, fit
                // 0.5, current 1.8 and factor 1.5 give 2.7, which is cut to 2.0, so the matrix is
                // scaled by 2.0 / 1.8 about the focus.
                float target = Math.max(mFitScale, Math.min(current * detector.getScaleFactor(), mFitScale * MAX_ZOOM));
                mMatrix.postScale(target / current, target / current, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        Drawable d = getDrawable();
        // Also reached from the super constructor, before the fields are set.
        if (mMatrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // Fits the whole image inside the view. A 2000 x 1000 image in a 1080 x 1920 view gets
        // min(0.54, 1.92) = 0.54 and a vertical offset of (1920 - 540) / 2 = 690.
        mFitScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
        mMatrix.setScale(mFitScale, mFitScale);
        mMatrix.postTranslate((getWidth() - dw * mFitScale) / 2, (getHeight() - dh * mFitScale) / 2);
        setImageMatrix(mMatrix);
    }

    private void keepInView() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // Maps the drawable's own rectangle through the matrix to find where the image now lies on
        // screen.
        mBounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(mBounds);
        mMatrix.postTranslate(shift(mBounds.left, mBounds.right, getWidth()), shift(mBounds.top, mBounds.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    private static float shift(float start, float end, int size) {
        // If the image is narrower than the view it is centred: with size 1000 and an image from
        // 100 to 700 the shift is (1000 - 600) / 2 - 100 = 100. If it is wider, a gap at the start
        // or the end is closed, and otherwise it is left where it is.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getDrawable() == null) {
            return super.onTouchEvent(ev);
        }
        // The detector sees every event first, so isInProgress below already reflects this event.
        mScaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    break;
                }
                float x = ev.getX(index);
                float y = ev.getY(index);
                // No panning happens while a pinch runs, so two fingers never both scale and drag
                // the image.
                if (!mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    keepInView();
                }
                // The last position is updated even during a pinch, so the first pan step after it
                // does not jump.
                mLastX = x;
                mLastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int index = ev.getActionIndex();
                if (ev.getPointerId(index) == mActivePointerId) {
                    // The finger that pans went up: carry on with another one.
                    int other = index == 0 ? 1 : 0;
                    // When pointer 0 leaves, pointer 1 takes over, and otherwise pointer 0 does;
                    // the last position is reset to that pointer so the pan goes on without a
                    // jump.
                    mActivePointerId = ev.getPointerId(other);
                    mLastX = ev.getX(other);
                    mLastY = ev.getY(other);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = -1;
                break;
        }
        // While zoomed in, a parent (e.g. a pager) must not take the drag away.
        mMatrix.getValues(mValues);
        if (getParent() != null) {
            // The 1.01 margin keeps float error at the fitted scale from counting as zoomed in.
            getParent().requestDisallowInterceptTouchEvent(mValues[Matrix.MSCALE_X] > mFitScale * 1.01f);
        }
        // Every event is consumed while a drawable is shown, so the view keeps receiving the whole
        // gesture.
        return true;
    }
}
