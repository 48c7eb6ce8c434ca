/*
 * Covers SearchFriendActivity's four pager pages and its search entry. The page helper finds a
 * pager page by the tag FragmentPagerAdapter gives it and flattens its view into texts, and the
 * tests wait on those texts after clicking the top navigation tabs. Further tests rebuild the
 * activity from saved state, refresh while logged out, and search users by name through
 * SearchBoxActivity.
 */
package com.calterio.wengweng.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.UserProfileActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The own follows (following, fans, nearby users, Weibo friends) and the search for users by name.
 */
public class SearchFriendActivityTest extends AppHarness {

	/** The shown texts of one page of the pager: 0 following, 1 fans, 2 nearby, 3 Weibo. */
	private static List<String> page(FragmentActivity a, int i) {
		// The pager lives inside the fragment in content_search_friend, so its pages are child
		// fragments of that fragment, not of the activity.
		Fragment tabs = a.getSupportFragmentManager().findFragmentById(R.id.content_search_friend);
		Fragment page = tabs.getChildFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.viewpager_search_friend + ":" + i);
		// A page that is not created yet, or has no view, yields an empty list, so a waiting
		// condition stays false instead of throwing.
		return page == null || page.getView() == null ? Arrays.asList() : texts(page.getView());
	}

	@Test
	public void followingFansNearbyAndWeiboLists() throws Exception {
		signIn("lin@example.com");
		SettingActivity.launch(startApp(), 0, "");
		startNext().findViewById(R.id.setting_search_friend).performClick();
		FragmentActivity friends = (FragmentActivity) startNext();
		waitFor(() -> page(friends, 0).contains("周游"));
		// Only one of the two users is on the following page, while both show up among the fans
		// next.
		assertTrue(!page(friends, 0).contains("陈默"));

		friends.findViewById(R.id.tab_top_navigation_02).performClick();
		waitFor(() -> page(friends, 1).contains("周游") && page(friends, 1).contains("陈默"));

		friends.findViewById(R.id.tab_top_navigation_03).performClick();
		waitFor(() -> page(friends, 2).contains("陈默"));
		// nearest first, with the distance
		List<String> near = page(friends, 2);
		// The name was waited for, so a missing distance or a missing second name gives indexOf -1
		// and breaks the chain; the distance must sit between the nearest user's name and the next
		// user's.
		assertTrue(near.indexOf("陈默") < near.indexOf("676.9km") && near.indexOf("676.9km") < near.indexOf("周游"));

		friends.findViewById(R.id.tab_top_navigation_04).performClick();
		waitFor(() -> page(friends, 3).contains("周游"));
		assertTrue(!page(friends, 3).contains("陈默"));
	}

	@Test
	public void pagesComeBackWhenTheScreenIsRecreated() throws Exception {
		signIn("lin@example.com");
		ActivityController<SearchFriendActivity> c = Robolectric.buildActivity(SearchFriendActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchFriendActivity.class)
						.putExtra("position", "get_fans").putExtra("nowuid", "0")).setup();
		// The extras open the activity on the fans page, which is index 1 in the helper's
		// numbering.
		waitFor(() -> page(c.get(), 1).contains("陈默"));
		// as when the screen turns: saved, destroyed and made again from the saved state
		c.recreate();
		// the fans page again, with its own list
		waitFor(() -> page(c.get(), 1).contains("陈默") && page(c.get(), 1).contains("周游"));
	}

	@Test
	public void aRefusedRefreshStopsTheSpinner() throws Exception {
		// nobody logged in: the server refuses the own following list
		SearchFriendActivity.launch(startApp(), "get_focus", "0");
		FragmentActivity friends = (FragmentActivity) startNext();
		Fragment tabs = friends.getSupportFragmentManager().findFragmentById(R.id.content_search_friend);
		// The tag ending in 0 is the following page, the one get_focus opens.
		Fragment focus = tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_search_friend + ":0");
		PullToRefreshListView ptr = focus.getView().findViewById(R.id.search_friend_xListView);
		pullDown(ptr);
		// Both must hold: the refusal's toast shows, and the pull-to-refresh list is no longer
		// refreshing.
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()) && !ptr.isRefreshing());
	}

	@Test
	public void friendSearchFindsUsersByName() throws Exception {
		signIn("lin@example.com");
		SearchFriendActivity.launch(startApp(), "get_fans", "0");
		Activity friends = startNext();
		friends.findViewById(R.id.et_focus_search_friend).requestFocus();
		Activity search = startNext();
		assertEquals(SearchBoxActivity.class, search.getClass());
		((EditText) search.findViewById(R.id.et_focus_search_box)).setText("陈");
		ListView results = ((PullToRefreshListView) search.findViewById(R.id.search_box_xListView)).getRefreshableView();
		waitFor(() -> shows(search, "陈默"));
		assertTrue(!shows(search, "周游"));
		// Position getHeaderViewsCount() is the first result, because ListView positions count
		// header views first.
		results.performItemClick(null, results.getHeaderViewsCount(), 0);
		Activity profile = startNext();
		assertEquals(UserProfileActivity.class, profile.getClass());
		waitFor(() -> shows(profile, "陈默"));

		// a user without an avatar, shown in the same row
		ImageView icon = results.getChildAt(results.getHeaderViewsCount()).findViewById(R.id.search_friend_item_icon);
		waitFor(() -> icon.getDrawable() != null);
		synchronized (store) {
			// An empty ulogo leaves this user without an avatar, and the row that showed the other
			// user's picture must drop it when it shows this user.
			store.userByEmail("zhou@example.com").ulogo = "";
		}
		((EditText) search.findViewById(R.id.et_focus_search_box)).setText("周");
		waitFor(() -> shows(search, "周游") && !shows(search, "陈默"));
		assertTrue(icon.getDrawable() == null);
	}
}
