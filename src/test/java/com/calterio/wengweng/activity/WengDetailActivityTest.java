/*
 * Tests a post's detail screen, usually opened by tapping a featured card's photo through
 * openFromFeed, which leaves the main activity in the main field for feed(). Each test checks the
 * screen against the shared backend store, seeding or reading it under its lock. choose drives the
 * list dialogs of the top-bar menu. replyRows collects the texts of every reply item through the
 * adapter, so replies that are off screen count too.
 */
package com.calterio.wengweng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.publish.PublishActivity;
import com.calterio.wengweng.model.weng.WengDetailListModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;

/** A post's detail, opened from its card in the featured feed, and what is done to the post there. */
public class WengDetailActivityTest extends AppHarness {

	/**
	 * This field is set by openFromFeed or by a direct startApp, and feed() reads it, so feed()
	 * only works after one of them.
	 */
	private Activity main;

	/** Signs in, starts the app and taps the photo of the featured card that holds the text. */
	private WengDetailActivity openFromFeed(String email, String text) throws Exception {
		signIn(email);
		main = startApp();
		ListView feed = feed();
		// This row helper returns null on no match, unlike the shared one, so the wait can poll
		// until the card is laid out.
		waitFor(() -> row(feed, text) != null);
		row(feed, text).findViewById(R.id.weng_web_imageview).performClick();
		WengDetailActivity detail = (WengDetailActivity) startNext();
		waitFor(() -> shows(detail, "添加评论"));
		return detail;
	}

	private ListView feed() {
		return ((PullToRefreshListView) main.findViewById(R.id.best_xListView)).getRefreshableView();
	}

	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The texts of the reply rows, as the list shows them when scrolled to. */
	static List<String> replyRows(Activity detail) {
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.weng_detail_xListView)).getRefreshableView();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Only reply items are kept, since the post's own rows have a different model type.
			if (list.getItemAtPosition(i) instanceof WengDetailListModel.WengDetailListModelItem) {
				out.addAll(texts(list.getAdapter().getView(i, null, list)));
			}
		}
		return out;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	/** Whether lin (10001) has the mark on post 2001. */
	private static boolean marked(List<Store.Mark> marks) {
		for (Store.Mark m : marks) {
			if (m.uid == 10001 && m.wengid == 2001) {
				return true;
			}
		}
		return false;
	}

	/** Picks an entry of the list dialog shown last, or (-1) presses its positive button. */
	static void choose(int item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (item < 0) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else {
			shadowOf(dialog).clickOnItem(item);
		}
		idle();
	}

	@Test
	public void detailShowsThePostWithItsReplies() throws Exception {
		WengDetailActivity detail = openFromFeed("zhou@example.com", "傍晚的鼓浪屿 #海边日落#");
		assertTrue(shows(detail, "林小鹿的嗡嗡"));
		assertTrue(shows(detail, "日光岩"));
		assertTrue(shows(detail, "傍晚的鼓浪屿 #海边日落#"));
		waitFor(() -> replyRows(detail).contains("回复陈默:周末早点上岛，人少"));
		assertTrue(replyRows(detail).containsAll(Arrays.asList("周游", "好美的日落！", "陈默", "求攻略")));
		// The seeded post starts with 2 likes.
		assertEquals("2", text(detail, R.id.tv_fav_evaluation));
	}

	@Test
	public void likeAndCollectFromTheDetail() throws Exception {
		WengDetailActivity detail = openFromFeed("lin@example.com", "傍晚的鼓浪屿 #海边日落#");
		detail.findViewById(R.id.tv_fav_evaluation).performClick();
		detail.findViewById(R.id.tv_collection_evaluation).performClick();
		// The counters change at once on click; the like count goes from 2 to 3, and the store is
		// checked by the wait that follows.
		assertEquals("3", text(detail, R.id.tv_fav_evaluation));
		assertEquals("2", text(detail, R.id.tv_collection_evaluation));
		waitFor(() -> {
			synchronized (store) {
				return marked(store.likes) && marked(store.collections);
			}
		});

		// the card that opened the detail shows the change; a detail opened by id changes no card
		TextView card = row(feed(), "傍晚的鼓浪屿 #海边日落#").findViewById(R.id.weng_property_fav_textview);
		assertEquals("3", card.getText().toString().trim());
		detail.finish();
		// A detail launched by id has no card behind it, so liking another post there must leave
		// this card at 3.
		WengDetailActivity.launch(main, 2003L);
		WengDetailActivity other = (WengDetailActivity) startNext();
		waitFor(() -> shows(other, "浅草寺的清晨"));
		other.findViewById(R.id.tv_fav_evaluation).performClick();
		idle();
		assertEquals("3", card.getText().toString().trim());
	}

	@Test
	public void likedByListShowsWhoLikedThePost() throws Exception {
		synchronized (store) {
			for (int i = 0; i < 10; i++) {
				Store.User u = new Store.User();
				// The 10 extra likers overflow the avatar row, so its last child becomes a visible
				// "more" button.
				u.uid = 20000 + i;
				u.uname = "游客" + i;
				store.users.add(u);
				Store.Mark m = new Store.Mark();
				m.uid = u.uid;
				m.wengid = 2001;
				store.likes.add(m);
			}
		}
		WengDetailActivity detail = openFromFeed("zhou@example.com", "傍晚的鼓浪屿 #海边日落#");
		LinearLayout avatars = detail.findViewById(R.id.weng_detail_fav_image_layout);
		View more = avatars.getChildAt(avatars.getChildCount() - 1);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		Activity list = startNext();
		waitFor(() -> shows(list, "陈默"));
		assertTrue(shows(list, "喜欢"));
	}

	@Test
	public void fullSizePhotoIsSaved() throws Exception {
		WengDetailActivity detail = openFromFeed("zhou@example.com", "傍晚的鼓浪屿 #海边日落#");
		detail.findViewById(R.id.weng_detail_web_imageview).performClick();
		Activity image = startNext();
		ImageView photo = image.findViewById(R.id.weng_image_scale_image);
		waitFor(() -> photo.getDrawable() != null);
		image.findViewById(R.id.weng_image_save_iamge_button).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("图像已保存在："));
		// The toast carries the saved file's path after its prefix; the file is written
		// asynchronously, so its size is awaited.
		File saved = new File(toast.substring("图像已保存在：".length()));
		waitFor(() -> saved.length() > 0);
	}

	@Test
	public void shareCompletesThroughTheShareSdk() throws Exception {
		WengDetailActivity detail = openFromFeed("zhou@example.com", "傍晚的鼓浪屿 #海边日落#");
		ImageView photo = detail.findViewById(R.id.weng_detail_web_imageview);
		waitFor(() -> photo.getDrawable() != null);
		detail.findViewById(R.id.topbar_rightbutton_image).performClick();
		choose(2); // 新浪微博, the platform whose completion the app announces
		waitFor(() -> "分享成功!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aPostWithoutAPhotoIsSharedAndEdited() throws Exception {
		synchronized (store) {
			// With no photo, tapping the image area starts nothing, while sharing still completes.
			store.post(2002).photo = null;
		}
		signIn("zhou@example.com");
		main = startApp();
		WengDetailActivity.launch(main, 2002L);
		WengDetailActivity detail = (WengDetailActivity) startNext();
		waitFor(() -> shows(detail, "沙坡尾的老街小吃 #街头小吃#"));
		detail.findViewById(R.id.weng_detail_web_imageview).performClick();
		assertNull(shadowOf(detail.getApplication()).getNextStartedActivity());
		detail.findViewById(R.id.topbar_rightbutton_image).performClick();
		choose(2);
		waitFor(() -> "分享成功!".equals(ShadowToast.getTextOfLatestToast()));

		// Signed in as the owner, the menu's entry at index 1 opens PublishActivity to edit the
		// post.
		signIn("lin@example.com");
		WengDetailActivity.launch(main, 2002L);
		WengDetailActivity own = (WengDetailActivity) startNext();
		waitFor(() -> shows(own, "沙坡尾的老街小吃 #街头小吃#"));
		own.findViewById(R.id.topbar_rightbutton_image).performClick();
		choose(1);
		assertEquals(PublishActivity.class.getName(),
				shadowOf(own.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aReplyRowShowsNoAvatarOfAnEarlierReply() throws Exception {
		synchronized (store) {
			// User 10003 gets an empty avatar.
			store.user(10003).ulogo = "";
		}
		WengDetailActivity detail = openFromFeed("zhou@example.com", "傍晚的鼓浪屿 #海边日落#");
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.weng_detail_xListView)).getRefreshableView();
		waitFor(() -> replyRows(detail).contains("求攻略"));
		// The first reply sits just after the header views.
		int first = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(first, null, list);
		ImageView icon = row.findViewById(R.id.msg_item_icon);
		waitFor(() -> icon.getDrawable() != null);
		// The row view is reused as the convert view for the next reply, whose author has no
		// avatar, so the icon must be cleared instead of keeping the earlier drawable.
		assertTrue(texts(list.getAdapter().getView(first + 1, row, list)).contains("陈默"));
		assertNull(icon.getDrawable());
	}

	@Test
	public void ownerDeletesThePostAndItIsGoneFromTheFeed() throws Exception {
		WengDetailActivity detail = openFromFeed("lin@example.com", "傍晚的鼓浪屿 #海边日落#");
		detail.findViewById(R.id.topbar_rightbutton_image).performClick();
		// Entry 2 of the owner's menu deletes the post, and the positive button confirms; the
		// detail then finishes.
		choose(2);
		choose(-1);
		assertTrue(detail.isFinishing());
		waitFor(() -> "你残忍地删除了一条嗡嗡！".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (store) {
			assertNull(store.post(2001));
		}
		// Only a refresh of the feed drops the deleted post from the list.
		pullDown(main.findViewById(R.id.best_xListView));
		waitFor(() -> shows(main, "环岛路骑行，看海边日落") && !shows(main, "傍晚的鼓浪屿"));
	}
}
