/*
 * Signs in, switches MainActivity to its message tab, waits for the tab's list to load, then
 * checks some rows and that the bottom badge shows the sum of the three tab counters.
 */
package com.calterio.wengweng.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class MessageFragmentTest extends AppHarness {

	@Test
	public void messageTabListsWhatOthersDidOnMyPosts() throws Exception {
		signIn("lin@example.com");
		Activity main = startApp();
		main.findViewById(R.id.main_bottom_message).performClick();
		idle();
		// The message tab is found by its fragment tag, and its view holds both the list and the
		// counters.
		View tab = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("message").getView();
		ListView list = ((PullToRefreshListView) tab.findViewById(R.id.message_xListView)).getRefreshableView();
		waitFor(() -> texts(list).contains("陈默 赞了你的照片"));

		assertTrue(texts(list).contains("周游 收藏了你的照片"));
		assertTrue(texts(list).contains("系统通知"));
		// The bottom badge adds up the three counters the tabs show.
		int sum = 0;
		for (int id : new int[] { R.id.tv_top_navigation_01_num, R.id.tv_top_navigation_02_num, R.id.tv_top_navigation_03_num }) {
			// parseInt fails the test if a counter is blank rather than a number.
			sum += Integer.parseInt(((TextView) tab.findViewById(id)).getText().toString());
		}
		TextView badge = main.findViewById(R.id.main_bottom_message_num);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(String.valueOf(sum), badge.getText().toString());
	}
}
