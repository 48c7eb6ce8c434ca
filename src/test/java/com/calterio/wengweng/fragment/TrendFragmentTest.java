/*
 * Starts the app logged out or signed in and reads the pull-to-refresh lists inside the trend
 * tabs, counting only the wrapped adapter's rows. Row texts are read through adapter.getView, so
 * rows that are scrolled off count too. Between two starts in one test,
 * TrendFragment.destoryFragment is called so the second start builds the tab again. Backend data
 * is changed under the store's lock before a start when a test needs a different feed.
 */
package com.calterio.wengweng.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.MainActivity;
import com.calterio.wengweng.activity.UnLoginActivity;
import com.calterio.wengweng.activity.WengTopicDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import backend.Store;

/** The trend tab: featured feed with its ad, friends feed, subscribed destinations, paging. */
public class TrendFragmentTest extends AppHarness {

	@Test
	public void firstStartShowsTheLandingThenTheFeaturedFeedAndItsAdOpensTheEvent() throws Exception {
		// With nobody signed in, the first start lands on the login screen.
		Activity landing = launch();
		assertEquals(UnLoginActivity.class, landing.getClass());
		assertTrue(texts(landing.getWindow().getDecorView()).containsAll(Arrays.asList("登录", "注册", "随便看看")));
		// The browse path enters the app without an account.
		Activity app = browse(landing);
		ListView best = list(app, R.id.best_xListView);
		waitFor(() -> rows(best) == 8);
		assertEquals("傍晚的鼓浪屿 #海边日落#", shown(best, R.id.weng_description_textview).get(0));
		TextView ad = best.findViewById(R.id.tv_advertise_title);
		assertEquals("海边日落摄影大赛", ad.getText().toString());

		// rowOf climbs from the ad's title to the list's direct child; clicking that row opens the
		// event.
		rowOf(ad, best).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(WengTopicDetailActivity.class.getName(), next.getComponent().getClassName());

		// a later start, still logged out, opens the home
		TrendFragment.destoryFragment();
		// A later start without signing in goes straight to the home screen, not the landing page.
		assertEquals(MainActivity.class, launch().getClass());
	}

	@Test
	public void aClosedAdStaysClosedOnTheNextStart() throws Exception {
		signIn("lin@example.com");
		Activity app = startApp();
		ListView best = list(app, R.id.best_xListView);
		// The ad arrives with the feed, so the test waits for its close button.
		waitFor(() -> best.findViewById(R.id.iv_advertise_close) != null);
		best.findViewById(R.id.iv_advertise_close).performClick();
		idle();
		assertNull(best.findViewById(R.id.tv_advertise_title));

		TrendFragment.destoryFragment();
		ListView again = list(startApp(), R.id.best_xListView);
		waitFor(() -> rows(again) == 8);
		// The closed ad must stay hidden after the tab is built again, once the feed has fully
		// loaded.
		assertNull(again.findViewById(R.id.tv_advertise_title));
	}

	@Test
	public void friendsFeedShowsThePostsOfFollowedUsers() throws Exception {
		signIn("lin@example.com");
		Activity app = startApp();
		app.findViewById(R.id.tab_top_navigation_02).performClick();
		ListView friends = list(app, R.id.friends_xListView);
		waitFor(() -> rows(friends) > 0);
		// lin follows zhou only, who posted four times
		assertEquals(Arrays.asList("周游", "周游", "周游", "周游"), shown(friends, R.id.weng_publish_uname_textview));

		// the next user on the phone, zhou: his friends page, not opened yet, holds none of lin's
		// feed (zhou's own posts)
		signIn("zhou@example.com");
		TrendFragment.destoryFragment();
		Activity next = startApp();
		waitFor(() -> rows(list(next, R.id.best_xListView)) > 0);
		// Zhou's friends list may still be empty; it just must not carry lin's feed over.
		assertFalse(shown(list(next, R.id.friends_xListView), R.id.weng_publish_uname_textview).contains("周游"));
	}

	@Test
	public void subscribedDestinationsAreListed() throws Exception {
		signIn("lin@example.com");
		Activity app = startApp();
		app.findViewById(R.id.tab_top_navigation_03).performClick();
		ListView channel = list(app, R.id.channel_xListView);
		waitFor(() -> rows(channel) > 0);
		assertEquals(new HashSet<>(Arrays.asList("厦门", "东京")),
				new HashSet<>(shown(channel, R.id.mdd_item_mddname_textview)));
	}

	@Test
	public void subscribingFromTheEmptyViewFillsTheList() throws Exception {
		signIn("chen@example.com");
		Activity app = startApp();
		app.findViewById(R.id.tab_top_navigation_03).performClick();
		ListView channel = list(app, R.id.channel_xListView);
		// The confirm button exists only in the empty view that offers destinations to subscribe
		// to.
		waitFor(() -> app.findViewById(R.id.confirm_focus_checked) != null);
		List<String> offered = new ArrayList<>();
		for (int id : new int[] { R.id.recommend_mdd_item_tv01, R.id.recommend_mdd_item_tv02,
				R.id.recommend_mdd_item_tv03, R.id.recommend_mdd_item_tv04 }) {
			offered.add(((TextView) app.findViewById(id)).getText().toString());
		}

		app.findViewById(R.id.confirm_focus_checked).performClick();
		// Confirming subscribes all four offered destinations, and the list fills with exactly
		// those.
		waitFor(() -> rows(channel) == 4);
		assertEquals(new HashSet<>(offered), new HashSet<>(shown(channel, R.id.mdd_item_mddname_textview)));
		synchronized (store) {
			// The subscriptions are stored for user 10003, the user signed in here.
			assertEquals(4, store.subs.stream().filter(b -> b.uid == 10003).count());
		}
	}

	@Test
	public void theFeedPagesOnByNextStartUntilNextPageIsZero() throws Exception {
		synchronized (store) {
			// Every post is marked selected so the featured feed needs a second page: 10 rows
			// first, 13 in all.
			for (Store.Post p : store.posts) {
				p.sel = true;
			}
		}
		Activity app = startApp();
		ListView best = list(app, R.id.best_xListView);
		waitFor(() -> rows(best) == 10);
		// The loading footer shows while more pages are still to come.
		assertTrue(loading(best));

		// scrolled to the end: the list reports the scroll stopping to its pull-to-refresh wrapper
		while (best.getLastVisiblePosition() < best.getCount() - 1) {
			// scrollListBy moves the list but reports no scroll-state change, so the idle state is
			// passed to the wrapper by hand below.
			best.scrollListBy(best.getHeight());
			idle();
		}
		((AbsListView.OnScrollListener) app.findViewById(R.id.best_xListView)).onScrollStateChanged(best,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(best) == 13);
		// the second page went on after the first: every post once
		assertEquals(13, new HashSet<>(shown(best, R.id.weng_description_textview)).size());
		// With no next page, the loading footer goes away.
		assertFalse(loading(best));
	}

	private static ListView list(Activity app, int id) {
		return ((PullToRefreshListView) app.findViewById(id)).getRefreshableView();
	}

	/** The rows of the list's own adapter, without its header and footer views. */
	private static int rows(ListView list) {
		// Assumes the list wraps its adapter for header and footer views; the wrapped count
		// excludes them.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The texts of one view of each row, as the rows show them when scrolled to. */
	private static List<String> shown(ListView list, int textId) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows without the wanted text view, and positions giving no view, are skipped.
			TextView t = row == null ? null : row.findViewById(textId);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	/** Whether the list's end shows the loading footer (more pages to come). */
	private static boolean loading(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains("正在加载…")) {
				return true;
			}
		}
		return false;
	}

	private static View rowOf(View v, ListView list) {
		// Climbs parents until reaching a direct child of the list; a view outside the list ends
		// with a null parent and throws.
		while (v.getParent() != list) {
			v = (View) v.getParent();
		}
		return v;
	}
}
