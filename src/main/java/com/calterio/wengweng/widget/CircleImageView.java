/*
 * Draws the ImageView's content clipped to the largest centered circle that fits inside the
 * padding, then strokes an optional ring on that circle. Setting the color or width redraws the
 * view. A width of 0, the default, draws no ring.
 */
package com.calterio.wengweng.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cropped to a circle, with an optional ring around it.
 */
public class CircleImageView extends ImageView {

    private final Path mClipPath = new Path();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ring thickness in px. setBorderWidth also sets it as the Paint's stroke width, so the two
     * stay equal.
     */
    private int mBorderWidth = 0;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int px) {
        mBorderWidth = px;
        mBorderPaint.setStrokeWidth(px);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no room inside the padding, nothing is drawn at all, not even the ring.
        if (w <= 0 || h <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // For example, a 100x60 px view with no padding gives center (50,30) and radius 30.
        float radius = Math.min(w, h) / 2f;

        canvas.save();
        // The path object is reused across frames and reset each time, so circles from earlier
        // sizes do not pile up in it.
        mClipPath.reset();
        mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();

        if (mBorderWidth > 0) {
            // A stroke is centered on its circle, so pulling the radius in by half the width keeps
            // the ring inside the disk. Width 4 and radius 30 draw at 28, covering 26 to 30.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
