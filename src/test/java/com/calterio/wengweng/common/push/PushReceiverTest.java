/*
 * Drives the app's push receiver with the same broadcast the push service sends, then reads what
 * it did. bindAfterLogInSendsTheToken starts push work and waits for the server-side user record
 * to gain a channel id, then compares it with what the push library stored. The other tests send
 * JSON messages through push(), collect the posted notifications keyed by content text, and check
 * the activity and extras of each notification's saved intent. Every read of the shared store is
 * taken under its lock.
 */
package com.calterio.wengweng.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.Html5Activity;
import com.calterio.wengweng.activity.MainActivity;
import com.calterio.wengweng.activity.SmsActivity;
import com.calterio.wengweng.activity.UserProfileActivity;
import com.calterio.wengweng.activity.WengDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import backend.Store;

public class PushReceiverTest extends AppHarness {

	/**
	 * The application context used for preferences, broadcasts and system services throughout.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void bindAfterLogInSendsTheToken() throws Exception {
		signIn("lin@example.com");
		// Binding is asynchronous, so the ids reach the store only later; the test polls rather
		// than reading at once.
		PushUtils.startWork();
		Store.User lin;
		synchronized (store) {
			// The user object is fetched once and its fields are re-read under the lock on each
			// poll.
			lin = store.userByEmail("lin@example.com");
		}
		waitFor(() -> {
			synchronized (store) {
				return !lin.pushChannelId.isEmpty();
			}
		});
		synchronized (store) {
			// The ids the app sent must be the very ones the push library kept in its
			// "baidu_pushservice" preferences; an empty string on both sides would fail the wait
			// above first.
			assertEquals(app.getSharedPreferences("baidu_pushservice", 0).getString("channel_id", ""), lin.pushChannelId);
			assertEquals(app.getSharedPreferences("baidu_pushservice", 0).getString("user_id", ""), lin.pushUserId);
		}
	}

	@Test
	public void messageNotificationOpensTheConversation() throws Exception {
		signIn("lin@example.com");
		startApp();
		push("{\"title\":\"周游给你发了私信\",\"command\":\"3,0,nmd,10002\"}");

		Notification n = notifications().get("周游给你发了私信");
		// The notification's pending intent is replayed as an activity start, so the test checks
		// what a tap would open.
		Activity chat = start(SmsActivity.class, shadowOf(n.contentIntent).getSavedIntent());
		waitFor(() -> shows(chat, "谢谢！"));
		assertTrue(shows(chat, "周游"));
	}

	/** What each command opens: the identity is the third field of "command", or comes from "c". */
	@Test
	public void commandsChooseTheScreenAndOthersAreDropped() throws Exception {
		signIn("lin@example.com");
		push("{\"title\":\"赞\",\"command\":\"1,0,wnw,2001\"}");
		// With the title "null" the content text comes from "msg", so this notification is keyed
		// by "新消息", not by its title.
		push("{\"title\":\"null\",\"msg\":\"新消息\",\"command\":\"2,0,mhe,0\"}");
		push("{\"title\":\"新活动\",\"command\":\"2,0,whl,0\"}");
		push("{\"title\":\"关注\",\"command\":\"4,0,wfp,10003\"}");
		// With no "command", the "c" field alone decides the target: a plain URL here and a "p:"
		// form with a topic in the next message.
		push("{\"title\":\"网页\",\"c\":\"http://example.org/a\"}");
		push("{\"title\":\"话题\",\"c\":\"p:w5tws,topic:7\"}");
		// An unknown identity and a type that is not a number both post nothing, so they must be
		// absent from the map.
		push("{\"title\":\"未知\",\"command\":\"1,0,xyz,1\"}");
		push("{\"title\":\"坏类型\",\"command\":\"a,0,wnw,2001\"}");

		Map<String, Notification> all = notifications();
		// Eight pushes and six notifications: only the two bad messages are dropped.
		assertEquals(6, all.size());
		assertFalse(all.containsKey("未知") || all.containsKey("坏类型"));

		Intent detail = intent(all.get("赞"));
		// This intent is resolved through the package manager instead of read with getComponent,
		// so it only has to resolve to the detail screen.
		ResolveInfo ri = app.getPackageManager().resolveActivity(detail, 0);
		assertEquals(WengDetailActivity.class.getName(), ri.activityInfo.name);
		assertEquals(2001L, detail.getLongExtra(WengDetailActivity.KEY_INTENT_WENGID, 0));
		assertEquals(WengDetailActivity.LANUCH_MODE_WENGID, detail.getIntExtra(WengDetailActivity.KEY_INTENT_LANUCH_MODE, 0));

		// Two notifications for the same screen keep their own tabs.
		Intent message = intent(all.get("新消息")), world = intent(all.get("新活动"));
		assertEquals(MainActivity.class.getName(), message.getComponent().getClassName());
		// Both notifications open MainActivity; only the "current_item" extra tells them apart: 2
		// for one tab and 1 for the other.
		assertEquals(2, message.getIntExtra("current_item", -1));
		assertEquals(1, world.getIntExtra("current_item", -1));

		Intent profile = intent(all.get("关注"));
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("10003", profile.getStringExtra(UserProfileActivity.USER_PROFILE_PARAM));

		Intent web = intent(all.get("网页")), topic = intent(all.get("话题"));
		assertEquals(Html5Activity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://example.org/a", web.getStringExtra(Html5Activity.INTENT_PARAM_URL));
		assertEquals(Html5Activity.class.getName(), topic.getComponent().getClassName());
		// The topic page URL is built from topic 7 and uid 10001, the signed-in user.
		assertTrue(topic.getStringExtra(Html5Activity.INTENT_PARAM_URL).contains("topicweng.php?topic=7&uid=10001&"));
	}

	/** Delivers a push message as the push service does, one clock tick after the last one. */
	private void push(String message) throws Exception {
		// Parsing the message first makes a malformed test string fail here instead of silently
		// posting nothing.
		new JSONObject(message);
		long now = System.currentTimeMillis();
		// Spins until the millisecond clock moves, so no two pushes in a test share a
		// currentTimeMillis value.
		while (System.currentTimeMillis() == now) {
			Thread.sleep(1);
		}
		// setPackage keeps the broadcast to this app's own receivers.
		Intent i = new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app.getPackageName());
		i.putExtra("message_string", message);
		app.sendBroadcast(i);
		// Lets the receiver and the notification it posts finish before the caller reads them.
		idle();
	}

	/** The posted notifications by their text. */
	private Map<String, Notification> notifications() {
		Map<String, Notification> out = new HashMap<>();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// Every posted notification must carry the logo as its small icon; this is checked on
			// each read.
			assertEquals(R.drawable.logo, n.getSmallIcon().getResId());
			// Keyed by content text, so two notifications with the same text keep only the last
			// one in the map.
			out.put(shadowOf(n).getContentText().toString(), n);
		}
		return out;
	}

	private static Intent intent(Notification n) {
		// The intent a tap would fire, taken from the shadow of the notification's pending intent.
		return shadowOf(n.contentIntent).getSavedIntent();
	}
}
