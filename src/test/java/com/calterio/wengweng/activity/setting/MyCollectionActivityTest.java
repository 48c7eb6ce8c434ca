/*
 * Seeds four collections for user 10001 straight into the backend store, signs in and opens the
 * collection screen from settings, then checks the destination groups with their counts. It then
 * picks the six-picture group out of the list rows, checks that all six thumbnails fit, and taps
 * the first one to open WengDetailActivity with the expected post id.
 */
package com.calterio.wengweng.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.WengDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import backend.Store;

/**
 * My collection, from the settings: the collected posts grouped by destination, each picture
 * opening its post.
 */
public class MyCollectionActivityTest extends AppHarness {

	private void collect(long wengid, long time) {
		// The store is shared with the backend, so it is changed only under its monitor, as in
		// every test here.
		synchronized (store) {
			Store.Mark m = new Store.Mark();
			m.uid = 10001;
			m.wengid = wengid;
			m.time = time;
			store.collections.add(m);
		}
	}

	@Test
	public void collectionShowsCollectedPostsByDestination() throws Exception {
		for (long wengid : new long[] { 2005, 2006, 2010, 2011 }) {
			// Each time is now plus the id, so a higher id is a later collection and 2011 is the
			// newest of the four; the test below expects the first thumbnail of the six-picture
			// group to open 2011.
			collect(wengid, System.currentTimeMillis() + wengid);
		}
		signIn("lin@example.com");
		SettingActivity.launch(startApp(), 0, "");
		Activity settings = startNext();
		settings.findViewById(R.id.setting_collection).performClick();
		Activity collection = startNext();
		assertEquals(MyCollectionActivity.class, collection.getClass());
		waitFor(() -> shows(collection, "中国(6)") && shows(collection, "法国(1)"));
		assertTrue(shows(collection, "我的收藏"));

		ListView list = ((PullToRefreshListView) collection.findViewById(R.id.setting_collection_xListView)).getRefreshableView();
		GridView china = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			GridView g = list.getChildAt(i).findViewById(R.id.gridview_collection);
			// Rows are told apart by how many items their grid's adapter holds, and the row whose
			// grid has six is taken.
			if (g != null && g.getAdapter().getCount() == 6) {
				china = g;
			}
		}
		// both rows of pictures show
		assertEquals(6, china.getChildCount());
		assertTrue(china.getChildAt(5).getBottom() <= china.getHeight());

		china.getChildAt(0).findViewById(R.id.detail_thumb).performClick();
		Activity detail = startNext();
		assertEquals(WengDetailActivity.class, detail.getClass());
		assertEquals(2011, detail.getIntent().getLongExtra(WengDetailActivity.KEY_INTENT_WENGID, 0));
	}
}
