/*
 * Opens the world tab, taps its destination search icon and types into SearchBoxActivity one
 * character at a time, checking that the suggestions narrow as the query grows. The matching row
 * is then clicked through the ListView so its item listener runs, and the destination screen must
 * load that place's content.
 */
package com.calterio.wengweng.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.MddActivity;
import com.calterio.wengweng.base.FragmentNameList;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

/** The destination search from the world tab's search button. */
public class SearchBoxActivityTest extends AppHarness {

	@Test
	public void eachKeystrokeSuggestsMatchingDestinationsAndOneOpens() throws Exception {
		Activity app = startApp();
		app.findViewById(R.id.main_bottom_world).performClick();
		// idle lets the tab switch run before the world fragment is looked up by its tag.
		idle();
		((FragmentActivity) app).getSupportFragmentManager().findFragmentByTag(FragmentNameList.WORLD).getView()
				.findViewById(R.id.iv_search_mdd).performClick();
		Activity search = startNext();
		EditText field = search.findViewById(R.id.et_focus_search_box);
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.search_box_xListView)).getRefreshableView();

		field.setText("大");
		waitFor(() -> texts(list).contains("大理(中国)") && texts(list).contains("大连(中国)"));
		field.append("理");
		waitFor(() -> !texts(list).contains("大连(中国)"));
		assertTrue(texts(list).contains("大理(中国)"));

		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains("大理(中国)")) {
				// The click position adds getFirstVisiblePosition to the child index because the
				// item listener receives adapter positions, not child indexes; for example, child
				// 1 in a list scrolled by 3 is position 4.
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
			}
		}
		Activity mdd = startNext();
		assertEquals(MddActivity.class, mdd.getClass());
		waitFor(() -> shows(mdd, "洱海边的日落"));
	}
}
