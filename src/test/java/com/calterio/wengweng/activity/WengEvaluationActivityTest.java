/*
 * Tests for the reply flow on the detail screen of post 2001, driven through Robolectric.
 * openDetail signs in, starts the app, opens the detail by id and waits for a known reply row;
 * every other helper works on that detail. send hands the reply screen's result code and intent
 * back to the detail by calling receiveResult itself. Assertions read the shared backend store
 * under its lock. The store holds five replies in all at the start, so posting one gives six and
 * deleting one gives four.
 */
package com.calterio.wengweng.activity;

import static com.calterio.wengweng.activity.WengDetailActivityTest.choose;
import static com.calterio.wengweng.activity.WengDetailActivityTest.replyRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;
import com.calterio.wengweng.model.weng.WengDetailListModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Store;

/** Replies on a post: adding one, mentioning friends in it, answering and deleting one. */
public class WengEvaluationActivityTest extends AppHarness {

	/**
	 * Set by openDetail and read by every helper, so each test must call openDetail first.
	 */
	private WengDetailActivity detail;

	/** The detail of post 2001 (three replies), opened by id as message rows and links do. */
	private void openDetail(String email) throws Exception {
		signIn(email);
		startApp();
		WengDetailActivity.launch(RuntimeEnvironment.getApplication(), 2001L);
		detail = (WengDetailActivity) startNext();
		// Rows load in the background, so the test waits for a known reply text before tapping or
		// counting anything.
		waitFor(() -> replyRows(detail).contains("回复陈默:周末早点上岛，人少"));
	}

	/** Taps the reply row with this id. */
	private void tapReply(long id) {
		// The pull-to-refresh widget wraps the real ListView; positions here are that list's
		// positions.
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.weng_detail_xListView)).getRefreshableView();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// The list can hold items that are not replies, hence the type check before reading
			// the reply id.
			if (item instanceof WengDetailListModel.WengDetailListModelItem
					&& ((WengDetailListModel.WengDetailListModelItem) item).reply.getId() == id) {
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
				return;
			}
		}
		// Fails the test when no loaded row carries that id.
		throw new AssertionError("no reply " + id);
	}

	/** Types the text into the reply screen and sends it; the detail gets the screen's result. */
	private void send(Activity reply, String text) {
		((EditText) reply.findViewById(R.id.et_weng_evaluation)).append(text);
		// The right top-bar text is the send button of the reply screen.
		reply.findViewById(R.id.topbar_rightbutton_text).performClick();
		// The detail started the reply screen for a result; the started intent plus the reply's
		// result code and intent are fed back to the detail, as they would be when the reply
		// finishes.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
				shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
	}

	/**
	 * Replies are appended to the store's list, so the last entry is the newest. The lock guards
	 * against the backend thread writing at the same time.
	 */
	private Store.Reply newestReply() {
		synchronized (store) {
			return store.replies.get(store.replies.size() - 1);
		}
	}

	/**
	 * Counts replies across the whole store, not only those of post 2001.
	 */
	private void waitForReplies(int n) {
		waitFor(() -> {
			synchronized (store) {
				return store.replies.size() == n;
			}
		});
	}

	@Test
	public void aReplyIsPostedAndShows() throws Exception {
		openDetail("zhou@example.com");
		detail.findViewById(R.id.tv_weng_evaluation).performClick();
		Activity reply = startNext();
		assertTrue(shows(reply, "添加评论"));
		send(reply, "下次一起去");
		// Five replies before, plus this one, makes six.
		waitForReplies(6);
		// Moves the main looper clock on by 400 ms so that work posted with a delay runs before
		// the rows are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		waitFor(() -> replyRows(detail).contains("下次一起去"));
	}

	@Test
	public void aMentionedFriendReachesTheBackend() throws Exception {
		openDetail("zhou@example.com");
		detail.findViewById(R.id.tv_weng_evaluation).performClick();
		Activity reply = startNext();
		EditText text = reply.findViewById(R.id.et_weng_evaluation);
		text.setText("下次一起去");
		// The caret sits after the second character, so the picked mention is inserted there,
		// between the two words.
		text.setSelection(2);
		pickFriend(reply);
		// The mention goes in as "@name(uid) ", with a trailing space, at the caret.
		assertEquals("下次@林小鹿(10001) 一起去", text.getText().toString());
		// An empty append sends the text exactly as the picker left it.
		send(reply, "");
		waitForReplies(6);
		// The reply's at field carries the picked user's id, 10001.
		assertEquals("10001", newestReply().at);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// The row shows the mention without the id in parentheses.
		waitFor(() -> replyRows(detail).contains("下次@林小鹿 一起去"));

		// a mention picked for a comment that is cancelled goes out with no later one
		detail.findViewById(R.id.tv_weng_evaluation).performClick();
		Activity cancelled = startNext();
		pickFriend(cancelled);
		// The left top-bar image closes the screen without sending.
		cancelled.findViewById(R.id.topbar_leftbutton_image).performClick();
		detail.findViewById(R.id.tv_weng_evaluation).performClick();
		send(startNext(), "好");
		waitForReplies(7);
		// The next reply carries an empty at field, so a pick made on the closed screen is not
		// carried over.
		assertEquals("", newestReply().at);
	}

	/** Picks the one followed user in the @ picker that the reply screen opens. */
	private void pickFriend(Activity reply) throws Exception {
		reply.findViewById(R.id.publish_select_at).performClick();
		Activity friends = startNext();
		ListView list = friends.findViewById(R.id.at_friend_list);
		// The signed-in account follows exactly one user, so the list settles at one row.
		waitFor(() -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		// Confirms the pick with the right top-bar text; idle lets the picker's result reach the
		// reply screen.
		friends.findViewById(R.id.topbar_rightbutton_text).performClick();
		idle();
	}

	@Test
	public void ownReplyIsDeleted() throws Exception {
		openDetail("lin@example.com");
		// Signed in as the author of reply 3003, so tapping it offers a delete.
		tapReply(3003);
		// choose answers the menus that the tap opens: first item 1, then -1, which leads to the
		// delete request shown by the toast.
		choose(1);
		choose(-1);
		waitFor(() -> "删除回复成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Five replies minus the deleted one leaves four.
		waitForReplies(4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// The deleted reply's row is gone while another reply of the post still shows.
		waitFor(() -> !replyRows(detail).contains("回复陈默:周末早点上岛，人少") && replyRows(detail).contains("求攻略"));
	}

	@Test
	public void anAnswerNamesTheRepliedUserAndEmptyTextIsRefused() throws Exception {
		openDetail("zhou@example.com");
		tapReply(3002);
		// a quick second tap on the comment bar opens its own screen; the reply screen stays a reply
		detail.findViewById(R.id.tv_weng_evaluation).performClick();
		// The comment-bar screen is the first one started here, and it shows the add mode.
		assertTrue(shows(startNext(), "添加评论"));
		Activity reply = startNext();
		// The screen started by the row tap comes next and keeps its reply mode.
		assertTrue(shows(reply, "回复评论"));
		// The hint names the user being answered.
		assertEquals("回复陈默", ((EditText) reply.findViewById(R.id.et_weng_evaluation)).getHint().toString());
		// Sending with no text only shows a toast; the screen stays open, as the following
		// assertion checks.
		reply.findViewById(R.id.topbar_rightbutton_text).performClick();
		assertEquals("亲，不能发送空消息哦！", ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());
		send(reply, "周末去");
		waitForReplies(6);
		// Sent content is prefixed with "回复", the answered user's name and a colon.
		assertEquals("回复陈默:周末去", newestReply().content);
		// touid is the answered user's id, 10003.
		assertEquals(10003, newestReply().touid);
	}
}
