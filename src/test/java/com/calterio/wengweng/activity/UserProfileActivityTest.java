/*
 * Opens another user's profile through UserProfileActivity.launch after signing in and waits for
 * the name to load. The tests then check the header, follow state, counts and actions against the
 * backend store. The actions change the store's follows and blacklist lists asynchronously, so the
 * tests wait on has, which scans a list under the store's lock for a from-to pair. Uids 10001,
 * 10002 and 10003 are the seeded users.
 */
package com.calterio.wengweng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Store;

/**
 * Another user's profile: his header and destinations, follow and unfollow, blacklist, a private
 * message, his fans.
 */
public class UserProfileActivityTest extends AppHarness {

	/**
	 * A non-empty name marks the profile as loaded; the uid is passed as a string.
	 */
	private Activity openProfile(String email, long uid) throws Exception {
		signIn(email);
		UserProfileActivity.launch(startApp(), "" + uid);
		Activity profile = startNext();
		waitFor(() -> ((TextView) profile.findViewById(R.id.mine_name)).getText().length() > 0);
		return profile;
	}

	/**
	 * A linear scan that returns true at the first matching from-to pair.
	 */
	private boolean has(List<Store.Follow> list, long from, long to) {
		synchronized (store) {
			for (Store.Follow f : list) {
				if (f.from == from && f.to == to) {
					return true;
				}
			}
			return false;
		}
	}

	@Test
	public void otherProfileShowsHisHeaderAndDestinations() throws Exception {
		Activity profile = openProfile("lin@example.com", 10002);
		assertTrue(shows(profile, "周游"));
		assertTrue(shows(profile, "背着相机去远方"));
		// "取消" on the follow button means the signed-in user 10001 already follows 10002, and the
		// fan count is 2.
		assertEquals("取消", ((TextView) profile.findViewById(R.id.mine_other_add_following_tv)).getText().toString());
		assertEquals("2", ((TextView) profile.findViewById(R.id.mine_follower_num_tv)).getText().toString());
		waitFor(() -> shows(profile, "成都"));
		waitFor(() -> ((ImageView) profile.findViewById(R.id.mine_webimage_top)).getDrawable() != null
				&& ((ImageView) profile.findViewById(R.id.mine_avatar)).getDrawable() != null);
	}

	@Test
	public void followAndUnfollowChangeTheBackend() throws Exception {
		Activity profile = openProfile("lin@example.com", 10003);
		TextView follow = profile.findViewById(R.id.mine_other_add_following_tv);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		// The label changes as soon as the button is clicked, before the backend confirms; the
		// store itself is checked by the wait.
		assertEquals("取消", follow.getText().toString());
		waitFor(() -> has(store.follows, 10001, 10003));
		follow.performClick();
		waitFor(() -> !has(store.follows, 10001, 10003));
		assertEquals("关注", follow.getText().toString());
	}

	@Test
	public void blacklistAndUnblacklistChangeTheBackend() throws Exception {
		Activity profile = openProfile("lin@example.com", 10002);
		profile.findViewById(R.id.mine_setting_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("加入黑名单", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "添加黑名单成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(has(store.blacklist, 10001, 10002));
		// Blacklisting also removes the signed-in user's follow of 10002.
		assertTrue(!has(store.follows, 10001, 10002));
		profile.findViewById(R.id.mine_setting_button).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("移出黑名单", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !has(store.blacklist, 10001, 10002));
	}

	@Test
	public void privateMessageOpensTheChat() throws Exception {
		Activity profile = openProfile("lin@example.com", 10002);
		profile.findViewById(R.id.mine_other_message_tv).performClick();
		// Peeking leaves the intent queued, so startNext can still start the chat from it.
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(SmsActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("10002", chat.getStringExtra("touid"));
		assertEquals("周游", chat.getStringExtra("touname"));
		Activity sms = startNext();
		waitFor(() -> shows(sms, "周游"));
	}

	@Test
	public void hisFansListShowsWhoFollowsHim() throws Exception {
		// The profile is opened while signed in as another user, and the fans list must show both
		// followers of 10002.
		Activity profile = openProfile("chen@example.com", 10002);
		profile.findViewById(R.id.mine_follower_layout).performClick();
		Activity fans = startNext();
		assertEquals(RelationshipActivity.class, fans.getClass());
		waitFor(() -> shows(fans, "林小鹿") && shows(fans, "陈默"));
		assertTrue(shows(fans, "粉丝"));
	}
}
