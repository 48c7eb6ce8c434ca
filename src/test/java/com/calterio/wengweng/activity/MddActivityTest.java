/*
 * Robolectric tests of MddActivity for Xiamen, opened either from the World tab or directly by an
 * intent carrying a name and an id. The tests wait for the seeded posts and the chosen grid and
 * tap the title-bar follow button. They check the button text, the toasts and the backend's
 * subscription records. They also check that the progress dialog is dismissed after a failed
 * request and that a logged-out user is sent to LoginActivity.
 */
package com.calterio.wengweng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;
import com.calterio.wengweng.base.FragmentNameList;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The destination page: its newest posts, its chosen grid, and following it from the title bar. */
public class MddActivityTest extends AppHarness {

	/**
	 * The id the tests expect the backend to hold for 厦门; the by-name test expects this same id to
	 * be followed.
	 */
	private static final long XIAMEN = 10132;

	@Test
	public void aHotDestinationShowsItsNewestAndChosenPostsAndCanBeFollowed() throws Exception {
		signIn("zhou@example.com");
		Activity app = startApp();
		app.findViewById(R.id.main_bottom_world).performClick();
		idle();
		// The World tab is a fragment looked up by its tag, so its list is reached through the
		// fragment's view.
		View world = ((FragmentActivity) app).getSupportFragmentManager().findFragmentByTag(FragmentNameList.WORLD).getView();
		ListView picks = ((PullToRefreshListView) world.findViewById(R.id.channel_xListView)).getRefreshableView();
		waitFor(() -> texts(picks).contains("厦门"));
		// Clicks every currently laid-out row whose texts include 厦门; rows scrolled out of view
		// are not children and are not searched.
		for (int i = 0; i < picks.getChildCount(); i++) {
			if (texts(picks.getChildAt(i)).contains("厦门")) {
				picks.getChildAt(i).performClick();
			}
		}
		// The row click only records an intent; startNext launches it.
		Activity mdd = startNext();
		waitFor(() -> shows(mdd, "沙坡尾的老街小吃"));

		// The chosen grid loads after its tab is tapped, so the test waits for its content after
		// the click.
		mdd.findViewById(R.id.mdd_chosen_textview).performClick();
		PullToRefreshGridView chosen = mdd.findViewById(R.id.mdd_chosen_gridview);
		waitFor(() -> texts(chosen).contains("陈默"));

		mdd.findViewById(R.id.topbar_rightbutton_text).performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已关注", followButton(mdd));
		assertTrue(subscribed("zhou@example.com", XIAMEN));
	}

	@Test
	public void theChosenGridsProgressGoesWhenItsFirstRequestFails() throws Exception {
		Activity mdd = open("厦门", XIAMEN);
		waitFor(() -> shows(mdd, "沙坡尾的老街小吃"));
		// The backend stops after the first page has loaded, so the chosen tab's first request
		// fails.
		backend.stop();

		mdd.findViewById(R.id.mdd_chosen_textview).performClick();
		waitFor(() -> "网络访问失败,请重新刷新!".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog shown for that request must be dismissed even though the request
		// failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aDestinationOpenedByNameIsFollowedByTheIdOfItsPosts() throws Exception {
		signIn("zhou@example.com");
		// -1 gives the page only a name; following must still store XIAMEN, the id learned from
		// the loaded posts.
		Activity mdd = open("厦门", -1L);
		waitFor(() -> shows(mdd, "沙坡尾的老街小吃"));

		mdd.findViewById(R.id.topbar_rightbutton_text).performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(subscribed("zhou@example.com", XIAMEN));
	}

	@Test
	public void aFollowedDestinationIsUnfollowed() throws Exception {
		signIn("lin@example.com");
		Activity mdd = open("厦门", XIAMEN);
		// Waiting for the button text makes sure lin's existing subscription has loaded before the
		// tap unfollows it.
		waitFor(() -> "已关注".equals(followButton(mdd)));

		mdd.findViewById(R.id.topbar_rightbutton_text).performClick();
		waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("关注", followButton(mdd));
		assertFalse(subscribed("lin@example.com", XIAMEN));
	}

	@Test
	public void loggedOutFollowingOpensTheLogInScreen() throws Exception {
		Activity mdd = open("厦门", XIAMEN);
		waitFor(() -> shows(mdd, "沙坡尾的老街小吃"));

		mdd.findViewById(R.id.topbar_rightbutton_text).performClick();
		// Without a sign-in the follow tap starts LoginActivity right away, so no waiting is
		// needed before the check.
		assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}

	private Activity open(String name, long mddid) {
		return start(MddActivity.class, new Intent(RuntimeEnvironment.getApplication(), MddActivity.class)
				.putExtra(MddActivity.INTENT_PARAM_MDDNAME, name).putExtra(MddActivity.INTENT_PARAM_MDDID, mddid));
	}

	private static String followButton(Activity mdd) {
		return ((TextView) mdd.findViewById(R.id.topbar_rightbutton_text)).getText().toString();
	}

	private boolean subscribed(String email, long mddid) {
		// Checks the backend's subscription list directly, while holding the store's monitor.
		synchronized (store) {
			long uid = store.userByEmail(email).uid;
			return store.subs.stream().anyMatch(b -> b.uid == uid && b.mddid == mddid);
		}
	}
}
