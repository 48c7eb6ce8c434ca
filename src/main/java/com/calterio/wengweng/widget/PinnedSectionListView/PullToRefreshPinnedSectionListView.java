/*
 * Pull-to-refresh list widget that swaps the library's inner ListView for a PinnedSectionListView,
 * while pulling, header and refresh handling all stay in PullToRefreshListView.
 */
package com.calterio.wengweng.widget.PinnedSectionListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Pull-to-refresh list whose list is a PinnedSectionListView, so the section rows of a
 * PinnedSectionListAdapter (the ranking titles) stay pinned at the top.
 */
public class PullToRefreshPinnedSectionListView extends PullToRefreshListView {

    public PullToRefreshPinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createListView(Context context, AttributeSet attrs) {
        // The library builds its refreshable list through this factory, so the layout attributes
        // given here reach the pinned list.
        return new PinnedSectionListView(context, attrs);
    }
}
