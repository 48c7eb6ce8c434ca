/*
 * Lays out adapter views side by side in one horizontally scrolling row and creates children only
 * for visible items. Child i shows adapter position mFirstPosition + i, and children touch edge to
 * edge from left to right; recycle, onSingleTapUp and fill all rely on this. Drags and fling steps
 * both go through scrollByPixels, which shifts the children, drops and refills them at the edges
 * through offsetChildren and fill, then uses overscroll to pull the row back within its ends. Data
 * changes and resizes set up a full rebuild, which onLayout performs.
 */
package com.calterio.wengweng.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * List laid out in one row: only the children in view exist (scrolled-out ones are recycled per
 * view type), the row scrolls by drag and fling, a tap on a child is an item click. A change of
 * the adapter's data lays the row out again from the same first item. When no more than the given
 * number of items is left beyond the view, the RunningOutOfDataListener is told, once per data
 * change.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    public interface RunningOutOfDataListener {
        void onRunningOutOfData();
    }

    private ListAdapter mAdapter;
    /**
     * One queue of spare views per adapter view type, indexed by getItemViewType. setAdapter sizes
     * it from getViewTypeCount, and views whose type falls outside that range are dropped instead
     * of queued.
     */
    private final List<LinkedList<View>> mRecycled = new ArrayList<LinkedList<View>>();
    /** Adapter position of child 0, and its left edge. */
    private int mFirstPosition;
    /**
     * The left edge the rebuild in onLayout starts from. It is refreshed from child 0 before the
     * children are torn down, so a data change keeps the scroll offset.
     */
    private int mFirstLeft;
    private boolean mDataChanged;

    private final Scroller mScroller;
    private int mLastFlingX;
    private final GestureDetector mGestureDetector;

    private RunningOutOfDataListener mRunningOutOfDataListener;
    private int mNumberOfItemsLeftConsideredLow;
    /**
     * Set once the listener has fired. Only a data change or a new adapter clears it, so scrolling
     * back and forth near the end does not fire the listener again.
     */
    private boolean mRunningOutReported;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            // New items may have arrived, so the low-data report is allowed again.
            mRunningOutReported = false;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // After invalidation the old position may not exist, so the row restarts from the
            // first item.
            mFirstPosition = 0;
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling. Returning true makes the detector receive the
                // rest of the gesture.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Inside a vertical list: a sideways drag belongs to this row.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is positive when the finger moves left, the same sign scrollByPixels
                // uses to move content left.
                scrollByPixels((int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastFlingX = 0;
                // The fling starts at 0 with the velocity negated, so getCurrX grows in the
                // direction scrollByPixels should move. computeScroll applies the change in
                // getCurrX each frame: 0, 35, 60 scrolls by 35, then 25.
                mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Hits are tested on x only. Children are contiguous, so a tap in the padding
                    // or past the last child matches none and returns false.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = mFirstPosition + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void setRunningOutOfDataListener(RunningOutOfDataListener listener, int numberOfItemsLeftConsideredLow) {
        mRunningOutOfDataListener = listener;
        mNumberOfItemsLeftConsideredLow = numberOfItemsLeftConsideredLow;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        // Spare views belong to the old adapter's view types, so they are discarded.
        mRecycled.clear();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
            for (int i = 0; i < mAdapter.getViewTypeCount(); i++) {
                mRecycled.add(new LinkedList<View>());
            }
        }
        mFirstPosition = 0;
        mFirstLeft = getPaddingLeft();
        mDataChanged = true;
        mRunningOutReported = false;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Only negative values are clamped here. onLayout caps the position at the last item once
        // the count is known.
        mFirstPosition = Math.max(position, 0);
        mFirstLeft = getPaddingLeft();
        mDataChanged = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged || changed) {
            // Build the row again from the same first item (new data, or a new size).
            if (getChildCount() > 0) {
                mFirstLeft = getChildAt(0).getLeft();
            }
            while (getChildCount() > 0) {
                recycle(0);
            }
            // Clamped into 0..count-1. With an empty adapter count-1 is -1, so the position
            // becomes 0 and fill adds nothing.
            mFirstPosition = Math.max(0, Math.min(mFirstPosition, mAdapter.getCount() - 1));
            mDataChanged = false;
            fill(mFirstLeft);
            // A zero scroll runs only the end correction, e.g. pulling the row back when fewer
            // items leave a gap after the last one.
            scrollByPixels(0);
        } else {
            // A child asked for layout: measure and place them again in a row.
            int x = getChildCount() > 0 ? getChildAt(0).getLeft() : getPaddingLeft();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                measureAndPlace(child, x);
                x = child.getRight();
            }
        }
    }

    /** Moves the row dx pixels to the left (negative: right), then back within its ends. */
    private void scrollByPixels(int dx) {
        if (mAdapter == null || getChildCount() == 0) {
            return;
        }
        offsetChildren(dx);
        // Twice: bringing back the end can uncover the start of a short row.
        for (int i = 0, fix; i < 2 && (fix = overscroll()) != 0; i++) {
            // Reaching an end stops a fling, so it does not keep pressing against that end frame
            // after frame.
            mScroller.forceFinished(true);
            offsetChildren(fix);
        }
        invalidate();
    }

    private void offsetChildren(int dx) {
        int innerRight = getWidth() - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            // Negated because a positive dx moves content left.
            getChildAt(i).offsetLeftAndRight(-dx);
        }
        // Children wholly left of the padding are dropped, and mFirstPosition is advanced to keep
        // the child-to-position mapping. recycle(0) runs first because it looks up the type by the
        // old position. At least one child is always kept so fill has an anchor.
        while (getChildCount() > 1 && getChildAt(0).getRight() <= getPaddingLeft()) {
            recycle(0);
            mFirstPosition++;
        }
        // Children wholly right of innerRight are dropped too. mFirstPosition does not change,
        // since only the tail shrinks.
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= innerRight) {
            recycle(getChildCount() - 1);
        }
        fill(getChildAt(0).getLeft());
    }

    /** The scroll that closes a gap after the last item or before the first one; 0 when none. */
    private int overscroll() {
        int count = getChildCount();
        int dx = 0;
        if (mFirstPosition + count >= mAdapter.getCount()) {
            // Applies only when the last item is a child. The value is negative when a gap lies
            // after that item, and a negative dx moves the row right.
            dx = Math.min(0, getChildAt(count - 1).getRight() - (getWidth() - getPaddingRight()));
        }
        if (mFirstPosition == 0) {
            // max lets the start win when both ends have gaps. Three 60 px items at lefts -50, 10,
            // 70 in a 300 px row give -170 for the end and -50 for the start, so the row moves 50
            // px right and begins at 0.
            dx = Math.max(dx, getChildAt(0).getLeft() - getPaddingLeft());
        }
        return dx;
    }

    /** Adds children to the right, then to the left, until the view is covered or items end. */
    private void fill(int firstLeft) {
        int innerRight = getWidth() - getPaddingRight();
        int x = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : firstLeft;
        while (x < innerRight && mFirstPosition + getChildCount() < mAdapter.getCount()) {
            x = addChild(mFirstPosition + getChildCount(), getChildCount(), x).getRight();
        }
        while (getChildCount() > 0 && getChildAt(0).getLeft() > getPaddingLeft() && mFirstPosition > 0) {
            // The new first child is placed at 0, then moved so its right edge meets the old child
            // 0, now at index 1. A 60 px child against a left edge of 40 ends up at -20..40.
            View child = addChild(mFirstPosition - 1, 0, 0);
            child.offsetLeftAndRight(getChildAt(1).getLeft() - child.getRight());
            mFirstPosition--;
        }
        // Counts the items beyond the last child: 20 items with first position 12 and 5 children
        // leave 3, and with a threshold of 3 the listener fires. An empty adapter never reports.
        int left = mAdapter.getCount() - mFirstPosition - getChildCount();
        if (mRunningOutOfDataListener != null && !mRunningOutReported && mAdapter.getCount() > 0
                && left <= mNumberOfItemsLeftConsideredLow) {
            mRunningOutReported = true;
            mRunningOutOfDataListener.onRunningOutOfData();
        }
    }

    private View addChild(int position, int index, int left) {
        int type = mAdapter.getItemViewType(position);
        // poll returns null on an empty queue, so the adapter then creates a new view.
        View convert = type >= 0 && type < mRecycled.size() ? mRecycled.get(type).poll() : null;
        View child = mAdapter.getView(position, convert, this);
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            // A child without layout params wraps its width and fills the row's height.
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // The preventRequestLayout flag avoids asking for another layout while already laying out
        // or scrolling.
        addViewInLayout(child, index, lp, true);
        measureAndPlace(child, left);
        return child;
    }

    private void measureAndPlace(View child, int left) {
        LayoutParams lp = child.getLayoutParams();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A set width is exact. wrap_content and match_parent both measure unbounded, so the child
        // picks its own width.
        int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // A set height is exact, match_parent gets exactly the inner height, and wrap_content gets
        // at most that. Every child sits at the top padding.
        int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(height, lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
        child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
    }

    private void recycle(int index) {
        View child = getChildAt(index);
        // The type is read by position, which is why callers recycle before changing
        // mFirstPosition.
        int type = mAdapter.getItemViewType(mFirstPosition + index);
        removeViewInLayout(child);
        if (type >= 0 && type < mRecycled.size()) {
            mRecycled.get(type).add(child);
        }
    }

    @Override
    public void computeScroll() {
        // Runs while drawing. Each frame scrolls by the step since the last frame and asks for
        // another, until the scroller finishes or an end stops it.
        if (mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            scrollByPixels(x - mLastFlingX);
            mLastFlingX = x;
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Lifts the block set in onScroll so the parent can intercept the next gesture.
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return handled || super.onTouchEvent(event);
    }

}
