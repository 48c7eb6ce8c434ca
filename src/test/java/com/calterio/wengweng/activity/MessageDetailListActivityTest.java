/*
 * Drives the message tab: signed in, the test waits for the likes summary row, opens the likes
 * list from it and checks the list's title and sender, then follows one like to its post's detail.
 * Between those steps it pulls the likes list to refresh twice, once when signed out and once
 * offline, and checks that the refresh ends both times. It then points the app at the test backend
 * again and signs in before the badge check. The static row helper is shared with SmsActivityTest.
 */
package com.calterio.wengweng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MessageDetailListActivityTest extends AppHarness {

	@Test
	public void likesRowOpensTheLikesAndALikeOpensThePost() throws Exception {
		signIn("lin@example.com");
		Activity main = startApp();
		main.findViewById(R.id.main_bottom_message).performClick();
		idle();
		View tab = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("message").getView();
		ListView messages = ((PullToRefreshListView) tab.findViewById(R.id.message_xListView)).getRefreshableView();
		waitFor(() -> texts(messages).contains("陈默 赞了你的照片"));
		TextView badge = main.findViewById(R.id.main_bottom_message_num);
		// The badge is read before the likes list opens; with a badge of 5 and a row count of 2,
		// it must read 3 once the likes have been seen.
		int before = Integer.parseInt(badge.getText().toString());
		View likesRow = row(messages, "陈默 赞了你的照片");
		int newLikes = Integer.parseInt(((TextView) likesRow.findViewById(R.id.msg_item_icon_num)).getText().toString());

		likesRow.findViewById(R.id.msg_item_icon).performClick();
		Activity likes = startNext();
		ListView list = ((PullToRefreshListView) likes.findViewById(R.id.message_detail_xListView)).getRefreshableView();
		waitFor(() -> texts(list).contains("赞了你的照片"));
		assertEquals("喜欢", ((TextView) likes.findViewById(R.id.topbar_centertext)).getText().toString());
		assertTrue(texts(list).contains("陈默"));
		// A refresh that the server refuses (signed out meanwhile: status -1) or that fails ends.
		PullToRefreshListView refresh = likes.findViewById(R.id.message_detail_xListView);
		WengApplication.getInstance().LOGIN_USER_INFO.clearUserInfo();
		pullDown(refresh);
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refresh.isRefreshing());
		offline();
		pullDown(refresh);
		waitFor(() -> !refresh.isRefreshing());
		// Points the app at the test backend again and signs in, so that the remaining steps run
		// with a live session.
		System.setProperty("wengweng.backend", backend.baseUrl());
		signIn("lin@example.com");
		// Seeing the likes takes them off the message badge.
		assertEquals(String.valueOf(before - newLikes), badge.getText().toString());

		View first = row(list, "陈默");
		// Clicks at the row's adapter position, so the list's item click handler runs as it would
		// for a tap.
		list.performItemClick(first, list.getPositionForView(first), 0);
		Activity detail = startNext();
		long wengid = detail.getIntent().getLongExtra(WengDetailActivity.KEY_INTENT_WENGID, -1);
		String text;
		// The store is read under its lock, because the backend serving the app works on the same
		// object.
		synchronized (store) {
			text = store.post(wengid).text;
			assertTrue(store.likes.stream().anyMatch(m -> m.wengid == wengid && m.uid == store.userByEmail("chen@example.com").uid));
		}
		// Only the post text up to its first space is awaited on the detail screen.
		waitFor(() -> shows(detail, text.split(" ")[0]));
	}

	/**
	 * Searches only the laid-out children, so a row scrolled off screen is not found; with no
	 * match it fails the test instead of returning null.
	 */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}
}
