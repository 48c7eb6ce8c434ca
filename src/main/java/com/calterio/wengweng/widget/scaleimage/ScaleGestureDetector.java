/*
 * Tracks the focus and span of all fingers that are down. The listener's onScale reads
 * getScaleFactor, which is the current span divided by the span stored at the last accepted step.
 * On pointer up the span is measured again without the lifting finger, so removing a third finger
 * does not make the factor jump.
 */
package com.calterio.wengweng.widget.scaleimage;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Pinch detector for CutImageView. A gesture starts when a second finger goes down and the
 * listener accepts it in onScaleBegin; each move then reports the change of the finger span since
 * the last accepted onScale. It ends when fewer than two fingers remain (cancel = false) or the
 * event stream is cancelled (cancel = true).
 */
public class ScaleGestureDetector {

    public interface OnScaleGestureListener {
        boolean onScale(ScaleGestureDetector detector);

        boolean onScaleBegin(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector, boolean cancel);
    }

    private final OnScaleGestureListener mListener;
    private boolean mInProgress;
    private float mPrevSpan;
    private float mCurrSpan;
    private float mFocusX;
    private float mFocusY;

    public ScaleGestureDetector(Context context, OnScaleGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        // On a pointer going up, that pointer no longer counts for focus and span.
        final int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        // count leaves out a lifting pointer: with three fingers and one going up it is 2, and the
        // gesture continues.
        final int count = event.getPointerCount() - (skip >= 0 ? 1 : 0);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new first finger while a gesture is still open means its end was never seen,
                // so the gesture is closed as cancelled.
                if (mInProgress) {
                    end(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                measure(event, skip);
                // The previous span is reset whenever a finger is added, so the first factor after
                // that is 1 rather than a jump caused by the new finger's reach.
                mPrevSpan = mCurrSpan;
                // A zero span, as with fingers at the same point, would make the factor divide by
                // zero, so no gesture starts then.
                if (!mInProgress && count >= 2 && mCurrSpan > 0) {
                    mInProgress = mListener.onScaleBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress) {
                    measure(event, skip);
                    if (mListener.onScale(this)) {
                        // Only an accepted step moves the baseline: with spans 200, 220 (rejected)
                        // and 240, the third step gets a factor of 240 / 200 = 1.2.
                        mPrevSpan = mCurrSpan;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mInProgress) {
                    if (count < 2) {
                        end(false);
                    } else {
                        measure(event, skip);
                        mPrevSpan = mCurrSpan;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mInProgress) {
                    end(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mInProgress) {
                    end(true);
                }
                break;
        }
        return true;
    }

    /** Focus = mean of the fingers; span = twice their mean distance from it. */
    private void measure(MotionEvent event, int skip) {
        int n = 0;
        float sumX = 0, sumY = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                n++;
            }
        }
        // When there is nothing left to measure, the previous focus and span are kept.
        if (n == 0) {
            return;
        }
        mFocusX = sumX / n;
        mFocusY = sumY / n;
        float dist = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                dist += (float) Math.hypot(event.getX(i) - mFocusX, event.getY(i) - mFocusY);
            }
        }
        // With two fingers at (0, 0) and (200, 0), the focus is (100, 0) and each finger is 100
        // away, so the span is 2 * 100 = 200, the distance between them.
        mCurrSpan = dist / n * 2;
    }

    private void end(boolean cancel) {
        mInProgress = false;
        mListener.onScaleEnd(this, cancel);
    }

    public boolean isInProgress() {
        return mInProgress;
    }

    /** Span change since the last onScale that returned true; 1 outside a gesture. */
    public float getScaleFactor() {
        return mInProgress && mPrevSpan > 0 ? mCurrSpan / mPrevSpan : 1f;
    }

    public float getFocusX() {
        return mFocusX;
    }

    public float getFocusY() {
        return mFocusY;
    }
}
