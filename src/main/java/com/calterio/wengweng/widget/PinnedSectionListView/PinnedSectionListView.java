/*
 * A ListView that draws a copy of the current section header over the top of the list. After the
 * rows are drawn, updatePinnedView walks back from the first visible row to the nearest pinned
 * row, builds and caches a view for it, and works out how far the next header pushes it up.
 * dispatchDraw then draws that view shifted by the offset. The cache is keyed by adapter position
 * and is dropped on a new adapter or a data change.
 */
package com.calterio.wengweng.widget.PinnedSectionListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose current section header stays drawn at the top while its section scrolls under
 * it; the next header pushes it up. Section headers are the rows whose view type the adapter
 * reports as pinned.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View mPinnedView;
    /**
     * Adapter position of the cached mPinnedView. -1 means nothing is cached, which forces a
     * rebuild on the next draw.
     */
    private int mPinnedPosition = -1;
    /**
     * 0 or negative: how far the pinned header is pushed above the top padding.
     */
    private int mPinnedOffset;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The data may differ at the same position, so the header view is rebuilt.
            mPinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            mPinnedPosition = -1;
        }
    };

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterDataSetObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        mPinnedPosition = -1;
        mPinnedView = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The header is drawn after the rows so it covers them, shifted to the padding and clipped
        // to its own size.
        super.dispatchDraw(canvas);
        if (updatePinnedView()) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + mPinnedOffset);
            canvas.clipRect(0, 0, mPinnedView.getWidth(), mPinnedView.getHeight());
            mPinnedView.draw(canvas);
            canvas.restore();
        }
    }

    /** Finds the header to pin over the first visible row and its offset; false when none. */
    private boolean updatePinnedView() {
        ListAdapter adapter = getAdapter();
        // ListView wraps the adapter when header or footer views are added. The interface is
        // checked on the wrapped adapter, while positions and view types come from the outer one.
        ListAdapter inner = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        if (!(inner instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            return false;
        }
        int first = getFirstVisiblePosition();
        int section = first;
        // Walks back to the nearest pinned row at or above the first visible one.
        while (section >= 0 && !isPinned(adapter, section)) {
            section--;
        }
        // No header above, or the header row itself is still fully in view.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return false;
        }
        if (section != mPinnedPosition || mPinnedView == null) {
            // No convertView is passed, so a fresh view is made and never shared with the list's
            // rows. Its width is the list's inner width; its height is the set value, or else its
            // natural height.
            View view = adapter.getView(section, null, this);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            // Laid out at 0,0 because dispatchDraw moves the canvas instead.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            mPinnedView = view;
            mPinnedPosition = section;
        }
        mPinnedOffset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (isPinned(adapter, first + i)) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                // The first pinned row below the top pushes the header up when that row's top lies
                // within the header's height. A 40 px header with the next header at 25 gives an
                // offset of -15.
                if (top < mPinnedView.getHeight()) {
                    mPinnedOffset = top - mPinnedView.getHeight();
                }
                break;
            }
        }
        return true;
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        if (position >= adapter.getCount()) {
            return false;
        }
        // HeaderViewListAdapter reports a negative type for its header and footer rows, and the
        // type >= 0 check treats those as not pinned.
        int type = adapter.getItemViewType(position);
        ListAdapter inner = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        // The cast relies on updatePinnedView having checked the wrapped adapter's type first.
        return type >= 0 && ((PinnedSectionListAdapter) inner).isItemViewTypePinned(type);
    }
}
