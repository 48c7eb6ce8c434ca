/*
 * View that draws LETTERS evenly down its height and turns the vertical touch position into a
 * letter. onDraw highlights the entry at mChoose. dispatchTouchEvent updates mChoose on down and
 * move, tells the listener and the overlay TextView only when the letter changes, and resets all
 * of them when the touch ends or is cancelled. Both the listener and the TextView are optional.
 */
package com.calterio.wengweng.widget.sortListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calterio.wengweng.R;

/**
 * Letter index down the side of the friend list (A-Z and #). Touching or sliding over a letter
 * reports it to the listener and shows it large in the given TextView until the finger lifts.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener mListener;
    private TextView mTextView;
    /**
     * Index into LETTERS of the letter under the finger; -1 while nothing is touched.
     */
    private int mChoose = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels, so the letter size follows the user's font-scale setting.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(getResources().getColor(i == mChoose ? R.color.base_orange : R.color.gray_text));
            // Centres the glyph in its slot: ascent is negative, so (slot - ascent - descent) / 2
            // puts the glyph's middle at the slot's middle. For example, slot 20, ascent -11 and
            // descent 3 give a baseline at 14, so the glyph covers 3 to 17 around the centre 10.
            float y = slot * i + (slot - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event is consumed (true is returned), so the view keeps the whole gesture from
        // down to up.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            mChoose = -1;
            if (mTextView != null) {
                mTextView.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        setBackgroundColor(getResources().getColor(R.color.gray_line));
        // For example, height 540 with 27 letters gives 20 px per letter, so y 45 gives 45 / 540 *
        // 27 = 2.25, which is index 2, "C". A finger dragged far outside the view yields an index
        // outside the array, and the check below ignores it.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // The listener and the overlay fire only when the finger crosses into a new letter, not on
        // every move within one slot.
        if (index != mChoose && index >= 0 && index < LETTERS.length) {
            mChoose = index;
            if (mListener != null) {
                mListener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (mTextView != null) {
                mTextView.setText(LETTERS[index]);
                mTextView.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        return true;
    }
}
