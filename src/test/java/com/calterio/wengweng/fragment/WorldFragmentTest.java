/*
 * Drives the world tab through Robolectric against a backend whose Store the tests read and change
 * directly, always under the Store's lock. Each test starts the app, opens the tab with its bottom
 * button and waits for content that arrives only after the backend answers. It then clicks views
 * and checks the activity started next, the latest toast and the Store. The ranking tests first
 * switch to the tab's second top navigation item. Rows are found by their visible text among the
 * list's laid-out children.
 */
package com.calterio.wengweng.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.LoginActivity;
import com.calterio.wengweng.activity.WengDetailActivity;
import com.calterio.wengweng.activity.WengTopicDetailActivity;
import com.calterio.wengweng.base.FragmentNameList;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The world tab: top picks (gallery of ads, hot destinations) and the user ranking. */
public class WorldFragmentTest extends AppHarness {

	@Test
	public void topPicksShowTheAdsAndHotDestinationsAndAnAdOpensItsEvent() throws Exception {
		View world = openWorldTab(startApp());
		ListView picks = ((PullToRefreshListView) world.findViewById(R.id.channel_xListView)).getRefreshableView();
		// The destination list fills only after the backend answers, so the test waits for one row
		// before reading the others.
		waitFor(() -> row(picks, "厦门") != null);
		assertTrue(texts(picks).contains("成都"));
		ViewPager gallery = world.findViewById(R.id.image_gallery_viewpage);
		// The gallery must have exactly one page per ad placed "index" in the Store; ads under any
		// other place must not add pages.
		assertEquals(indexAds(), gallery.getAdapter().getCount());

		gallery.getChildAt(0).performClick();
		Activity event = startNext();
		assertEquals(WengTopicDetailActivity.class, event.getClass());
		assertEquals("海边日落", event.getIntent().getStringExtra(WengTopicDetailActivity.WENG_TOPIC));
		// its 最新 tab: the three tagged posts, two in a row and the last one alone on the left
		ListView newest = ((PullToRefreshListView) event.findViewById(R.id.weng_topic_detail_listview)).getRefreshableView();
		// the list's own header, the event's header, the rows, the list's own footer
		waitFor(() -> newest.getCount() == 5);
		// Position 3 is the second row of posts. Positions 0 and 1 are the two headers, 2 holds
		// the first two posts and 4 is the footer.
		View last = newest.getAdapter().getView(3, null, newest);
		assertFalse(texts(last.findViewById(R.id.newest_activity_item_uname_left)).isEmpty());
		assertTrue(texts(last.findViewById(R.id.newest_activity_item_uname_right)).isEmpty());
	}

	@Test
	public void anAdLinkingAPostOpensThatPost() throws Exception {
		View world = openWorldTab(startApp());
		ViewPager gallery = world.findViewById(R.id.image_gallery_viewpage);
		waitFor(() -> gallery.getAdapter().getCount() > 1);
		// Without smooth scrolling the switch happens at once, so no scroll is still pending when
		// the click below runs.
		gallery.setCurrentItem(1, false);
		gallery.getChildAt(0).performClick();

		Activity post = startNext();
		assertEquals(WengDetailActivity.class, post.getClass());
		// The default 0 makes a missing extra fail the assertion rather than throw.
		assertEquals(2003L, post.getIntent().getLongExtra("key_intent_wengid", 0));
	}

	@Test
	public void aPullDownShowsTheGalleryAsTheBackendNowHasIt() throws Exception {
		View world = openWorldTab(startApp());
		ViewPager gallery = world.findViewById(R.id.image_gallery_viewpage);
		waitFor(() -> gallery.getAdapter().getCount() == 3);
		synchronized (store) {
			// Only ad 403 is kept, so the rebuilt gallery can be told apart from the three-page
			// one loaded at start.
			store.ads.removeIf(a -> a.id != 403);
		}
		pullDown(world.findViewById(R.id.channel_xListView));
		waitFor(() -> gallery.getAdapter().getCount() == 1);
		// one page, built for the ad left, and it opens that ad's post
		assertEquals(1, gallery.getChildCount());
		gallery.getChildAt(0).performClick();
		assertEquals(2003L, startNext().getIntent().getLongExtra("key_intent_wengid", 0));
	}

	@Test
	public void rankingShowsItsUsersAndAFollowFromARowReachesTheBackend() throws Exception {
		signIn("lin@example.com");
		ListView ranking = openRanking(openWorldTab(startApp()));
		waitFor(() -> row(ranking, "陈默") != null);
		assertTrue(texts(ranking).contains("人气榜"));

		View row = row(ranking, "陈默");
		row.findViewById(R.id.item_ranking_list_focus_view_true).performClick();
		// The toast shows that the follow request has been answered; only then can the Store hold
		// the new follow.
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(texts(row).contains("已关注"));
		assertTrue(follows("lin@example.com", "chen@example.com"));
		// the row scrolled away and back is bound again: still followed
		ranking.getAdapter().getView(ranking.getPositionForView(row), row, ranking);
		assertTrue(texts(row).contains("已关注"));
	}

	@Test
	public void aFollowedUserIsUnfollowedFromHisRow() throws Exception {
		signIn("lin@example.com");
		ListView ranking = openRanking(openWorldTab(startApp()));
		waitFor(() -> row(ranking, "周游") != null);
		View row = row(ranking, "周游");
		// The seeded Store already has this user followed, so the row offers the unfollow view.
		assertTrue(texts(row).contains("已关注"));

		row.findViewById(R.id.item_ranking_list_focus_view_false).performClick();
		waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(follows("lin@example.com", "zhou@example.com"));
	}

	@Test
	public void loggedOutAFollowOpensTheLogInScreen() throws Exception {
		ListView ranking = openRanking(openWorldTab(startApp()));
		waitFor(() -> row(ranking, "陈默") != null);

		int follows;
		// The count is taken before the click so the later check can show that no follow was added
		// while logged out.
		synchronized (store) {
			follows = store.follows.size();
		}
		row(ranking, "陈默").findViewById(R.id.item_ranking_list_focus_view_true).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
		// Pending work runs before the count is compared, so a request sent despite the log-in
		// screen would still be caught.
		idle();
		synchronized (store) {
			assertEquals(follows, store.follows.size());
		}
	}

	private static View openWorldTab(Activity app) {
		app.findViewById(R.id.main_bottom_world).performClick();
		// Idling runs the fragment switch started by the click, so the world fragment can then be
		// found by its tag.
		idle();
		return ((FragmentActivity) app).getSupportFragmentManager().findFragmentByTag(FragmentNameList.WORLD).getView();
	}

	private static ListView openRanking(View world) {
		world.findViewById(R.id.tv_top_navigation_02).performClick();
		idle();
		return ((PullToRefreshListView) world.findViewById(R.id.fragment_ranking_listview)).getRefreshableView();
	}

	/**
	 * Only laid-out children are searched: a row scrolled out of view gives null, just as no match
	 * does.
	 */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private int indexAds() {
		synchronized (store) {
			return (int) store.ads.stream().filter(a -> a.place.equals("index")).count();
		}
	}

	private boolean follows(String from, String to) {
		synchronized (store) {
			Store.User a = store.userByEmail(from), b = store.userByEmail(to);
			// True only when a follow from the first user's uid to the second's is in the Store.
			return store.follows.stream().anyMatch(f -> f.from == a.uid && f.to == b.uid);
		}
	}
}
