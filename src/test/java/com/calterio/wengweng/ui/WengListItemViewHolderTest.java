/*
 * Checks the like and collect counts on the first card of the featured feed against the Store. A
 * tap changes the visible number at once, while the Store changes only when the request is done,
 * so Store checks wait. When logged out, a tap opens the log-in screen and leaves post 2001 with
 * its two seeded likes.
 */
package com.calterio.wengweng.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.List;

import backend.Store;

/** Like and collect on a post card of the featured feed (the first card is post 2001). */
public class WengListItemViewHolderTest extends AppHarness {

	@Test
	public void likeAndCollectChangeTheCountsTheBackendKeeps() throws Exception {
		signIn("lin@example.com");
		ListView best = feed(startApp());
		TextView fav = best.findViewById(R.id.weng_property_fav_textview);
		TextView col = best.findViewById(R.id.weng_property_collect_textview);
		assertEquals("2", fav.getText().toString().trim());
		assertEquals("1", col.getText().toString().trim());

		fav.performClick();
		col.performClick();
		assertEquals("3", fav.getText().toString().trim());
		assertEquals("2", col.getText().toString().trim());
		// The text has already changed, but the requests may still be in flight, so both counts
		// are polled.
		waitFor(() -> marks(store.likes) == 3 && marks(store.collections) == 2);

		// a second tap takes the like back
		fav.performClick();
		assertEquals("2", fav.getText().toString().trim());
		waitFor(() -> marks(store.likes) == 2);
	}

	@Test
	public void likeWhenLoggedOutOpensTheLogIn() throws Exception {
		Activity app = startApp();
		feed(app).findViewById(R.id.weng_property_fav_textview).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, marks(store.likes));
	}

	private static ListView feed(Activity app) {
		ListView best = ((PullToRefreshListView) app.findViewById(R.id.best_xListView)).getRefreshableView();
		// findViewById on the list returns the first matching card, which is why every lookup here
		// refers to post 2001.
		waitFor(() -> best.findViewById(R.id.weng_property_fav_textview) != null);
		return best;
	}

	/** Likes or collections the backend holds for post 2001. */
	private int marks(List<Store.Mark> list) {
		synchronized (store) {
			return (int) list.stream().filter(m -> m.wengid == 2001).count();
		}
	}
}
