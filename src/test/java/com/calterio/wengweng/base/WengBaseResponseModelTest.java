/*
 * Tests three ways the app handles the answer envelope. The new-post counter of a normal answer
 * drives the friends tab badge. A -6 status, caused by a token the backend no longer holds, logs
 * the user out to the landing screen. Other statuses, fed straight into a WengListModel, leave its
 * list, counter and paging untouched.
 */
package com.calterio.wengweng.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.UnLoginActivity;
import com.calterio.wengweng.model.explore.WengListModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The answer envelope: status 1 carries the counters, -6 logs out, any other status changes nothing. */
public class WengBaseResponseModelTest extends AppHarness {

	@Test
	public void theCountersOfAnAnswerShowOnTheTrendTabs() throws Exception {
		signIn("lin@example.com");
		Activity app = startApp();
		View friendsBadge = app.findViewById(R.id.tv_top_navigation_02_num);
		// zhou's posts are new to lin
		waitFor(() -> friendsBadge.getVisibility() == View.VISIBLE);

		app.findViewById(R.id.tab_top_navigation_02).performClick();
		// Opening the friends tab hides the badge again, making it INVISIBLE rather than GONE.
		waitFor(() -> friendsBadge.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void statusMinus6LogsOutToTheLanding() throws Exception {
		signIn("lin@example.com");
		synchronized (store) {
			// The app keeps its old token, so its requests no longer match the user in the store.
			store.userByEmail("lin@example.com").token = "changed-on-the-website";
		}
		startApp();
		waitFor(() -> !WengApplication.getInstance().LOGIN_USER_INFO.isLogin());

		assertNull(WengApplication.getInstance().LOGIN_USER_INFO.mAccessToken);
		// peek leaves the intent queued for startNext below.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertTrue(next.getBooleanExtra("needLoc", false));
		Activity landing = startNext();
		assertEquals(UnLoginActivity.class, landing.getClass());
		// the landing's cover: a photo of get_cover
		ImageView cover = landing.findViewById(R.id.unlogin_cover_image);
		waitFor(() -> cover.getDrawable() != null);
	}

	@Test
	public void anyOtherStatusLeavesTheListAndCountersAsTheyWere() throws Exception {
		signIn("lin@example.com");
		WengListModel model = new WengListModel(WengListModel.FRIENDS_LIST_MODEL);
		// This accepted answer sets one post, newweng 4 and next_page 1, which are the values each
		// refused answer must leave unchanged.
		model.setBestListView(0, "{\"status\":1,\"newweng\":4,\"data\":{\"next_start\":1,\"next_page\":1,"
				+ "\"weng\":[{\"wengid\":2006}]}}");
		assertEquals(1, model.modelItemList.size());

		for (String refused : new String[] { "{\"status\":-1,\"info\":\"请先登录\",\"newweng\":0,\"data\":{\"weng\":[]}}",
				"{\"status\":0,\"info\":\"出错了\",\"data\":{\"weng\":[]}}", "{\"info\":\"没有状态\",\"data\":{\"weng\":[]}}" }) {
			model.setBestListView(0, refused);
			assertEquals(1, model.modelItemList.size());
			assertEquals(4, model.newweng);
			assertEquals(1, model.nextPage);
		}
		assertTrue(WengApplication.getInstance().LOGIN_USER_INFO.isLogin());
		// Unlike -6, none of these statuses logs out or opens a screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
