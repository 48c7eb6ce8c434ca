/*
 * Overrides only the height measure spec, so the grid is laid out at its full content height.
 */
package com.calterio.wengweng.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for a face-pager page: it measures all its rows instead of scrolling, so the page
 * shows the whole grid.
 */
public class WengGridView extends GridView {

    public WengGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size lets GridView measure every row. The value is shifted
        // right by two because a MeasureSpec keeps its mode in the top two bits.
        int expanded = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expanded);
    }
}
