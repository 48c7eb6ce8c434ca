/*
 * Tests the one-to-one chat between the users LIN and ZHOU, signed in as LIN. Each test reaches
 * the chat through openChat or the message tab and checks it against the shared backend store,
 * which it seeds or inspects under the store's lock. The helpers read the chat list in two ways.
 * row and visible look only at laid-out children, while rows asks the adapter for every item, so
 * off-screen messages count as well. sent checks the store for a message from LIN to ZHOU that
 * passes a given test.
 */
package com.calterio.wengweng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;
import com.calterio.wengweng.expression.WengGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** A tall screen, so that a whole short conversation is on it. */
@Config(qualifiers = "h1600dp")
public class SmsActivityTest extends AppHarness {

	/**
	 * These are the uids of the signed-in user and of the chat partner; openChat passes ZHOU to
	 * SmsActivity.launch as a string.
	 */
	private static final long LIN = 10001, ZHOU = 10002;

	@Test
	public void conversationOpensFromTheMessageTab() throws Exception {
		signIn("lin@example.com");
		Activity main = startApp();
		main.findViewById(R.id.main_bottom_message).performClick();
		idle();
		View tab = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("message").getView();
		// The second top tab switches the message tab's list to conversations.
		tab.findViewById(R.id.tab_top_navigation_02).performClick();
		ListView talks = ((PullToRefreshListView) tab.findViewById(R.id.message_xListView)).getRefreshableView();
		waitFor(() -> texts(talks).contains("谢谢！"));
		// The shared row helper fails the test if the conversation's last message is not on
		// screen.
		MessageDetailListActivityTest.row(talks, "谢谢！").findViewById(R.id.msg_item_icon).performClick();

		Activity chat = startNext();
		ListView list = chatList(chat);
		waitFor(() -> texts(list).contains("谢谢！"));
		assertEquals("周游", ((TextView) chat.findViewById(R.id.topbar_centertext)).getText().toString());
		List<String> shown = texts(list);
		assertTrue(shown.indexOf("你好，鼓浪屿住哪里好？") < shown.indexOf("推荐内厝澳附近，安静"));
		assertTrue(shown.indexOf("推荐内厝澳附近，安静") < shown.indexOf("谢谢！"));
		// Each message of another minute stands under its time.
		assertEquals(shown.indexOf("2025-03-09 09:12") + 1, shown.indexOf("谢谢！"));
	}

	@Test
	public void textWithAFaceIsSent() throws Exception {
		Activity chat = openChat();
		ListView list = chatList(chat);
		EditText edit = chat.findViewById(R.id.input_edit);
		edit.setText("明天见");
		// The cursor goes after the third character, the end of the text, so the face is appended
		// to it.
		edit.setSelection(3);
		chat.findViewById(R.id.input_method_btn).performClick();
		idle();
		// The face grid is found by its type under the gallery rather than by an id.
		WengGridView faces = find(chat.findViewById(R.id.face_gallery), WengGridView.class);
		// Clicking the first face inserts "(#name)" at the cursor, with the name taken from index
		// 0 of face_name_array.
		faces.performItemClick(faces.getChildAt(0), 0, 0);
		String face = chat.getResources().getStringArray(R.array.face_name_array)[0];
		assertEquals("明天见(#" + face + ")", edit.getText().toString());

		chat.findViewById(R.id.input_send_tv).performClick();
		idle();
		// The sent text shows at once, before the server answers; the waits that follow check that
		// the store received it and that the row's progress indicator has gone.
		assertTrue(texts(list).contains("明天见(#" + face + ")"));
		waitFor(() -> sent(m -> m.content.equals("明天见(#" + face + ")")));
		waitFor(() -> row(list, "明天见(#" + face + ")").findViewById(R.id.pro_mine_text).getVisibility() == View.GONE);
		// The input field is emptied after a send.
		assertEquals("", edit.getText().toString());

		// A send that the other refuses (status -1) shows as failed, with the server's reason.
		synchronized (store) {
			Store.Follow block = new Store.Follow();
			block.from = ZHOU;
			block.to = LIN;
			store.blacklist.add(block);
		}
		edit.setText("还在吗");
		chat.findViewById(R.id.input_send_tv).performClick();
		// tv_mine_text becomes visible only on the row of a failed send.
		waitFor(() -> row(list, "还在吗").findViewById(R.id.tv_mine_text).getVisibility() == View.VISIBLE);
		assertEquals("对方已拒收你的私信", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pictureIsPickedAndSent() throws Exception {
		// Registers an image in MediaStore so the album picker finds a directory with a photo; the
		// record alone has no bytes, so a 64×48 JPEG is written to the file path the resolver
		// reports for it.
		ContentValues photo = new ContentValues();
		photo.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.jpg");
		photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		photo.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
		Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
			c.moveToFirst();
			File file = new File(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
			// The directory for that path may not exist yet, so it is created before the write.
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		Activity chat = openChat();
		ListView list = chatList(chat);

		chat.findViewById(R.id.input_pic_btn).performClick();
		Activity albums = startNext();
		ListView dirs = albums.findViewById(R.id.directory_list);
		waitFor(() -> dirs.getChildCount() > 0);
		// The first directory, its first thumbnail, and then the confirm button of the send screen
		// complete the pick.
		dirs.performItemClick(dirs.getChildAt(0), 0, 0);
		Activity photos = startNext();
		GridView grid = photos.findViewById(R.id.thumb_gridview);
		waitFor(() -> grid.getChildCount() > 0);
		grid.getChildAt(0).findViewById(R.id.detail_thumb).performClick();
		Activity send = startNext();
		send.findViewById(R.id.topbar_rightbutton_text).performClick();
		idle();

		// A non-zero flag together with a photo marks a picture message in the store.
		waitFor(() -> sent(m -> m.flag != 0 && m.photo != null));
		waitFor(() -> {
			ImageView pic = visible(list, R.id.msg_mine_pic);
			// The picture is drawn and its progress indicator is gone only once the upload has
			// finished.
			return pic != null && pic.getDrawable() != null && ((View) pic.getParent()).findViewById(R.id.pro_mine_pic).getVisibility() == View.GONE;
		});
	}

	@Test
	public void receivedPictureOpensLarge() throws Exception {
		synchronized (store) {
			// Seeds a received picture message (flag 2, a post's photo, 600×400) into the store
			// before the chat opens, so the first load includes it.
			Store.Sms m = new Store.Sms();
			m.id = 4100;
			m.from = ZHOU;
			m.to = LIN;
			m.time = System.currentTimeMillis();
			m.flag = 2;
			m.photo = store.post(2001).photo;
			m.w = 600;
			m.h = 400;
			store.sms.add(m);
		}
		Activity chat = openChat();
		ListView list = chatList(chat);
		waitFor(() -> visible(list, R.id.msg_other_pic) != null);
		visible(list, R.id.msg_other_pic).performClick();

		Activity big = startNext();
		// The viewer has two image views, and the test waits for both of them to show a drawable.
		assertTrue(shows(big, "嗡嗡图片"));
		ImageView small = big.findViewById(R.id.scale_image_1), large = big.findViewById(R.id.scale_image_2);
		waitFor(() -> small.getDrawable() != null && large.getDrawable() != null);
	}

	@Test
	public void clearingEmptiesTheConversation() throws Exception {
		Activity chat = openChat();
		ListView list = chatList(chat);
		chat.findViewById(R.id.topbar_rightbutton_text).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirms the clear in the dialog opened by the top bar's right button.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !texts(list).contains("谢谢！"));
		assertTrue(texts(list).isEmpty());

		// The backend forgets it too: the conversation opens empty.
		Activity again = openChat();
		ListView againList = chatList(again);
		waitFor(() -> "周游".contentEquals(((TextView) again.findViewById(R.id.topbar_centertext)).getText()));
		assertTrue(texts(againList).isEmpty());
	}

	/**
	 * The chat shows oldest first, a pull brings the older page above, and the time header stands only
	 * over the first of the messages sent in one minute, worked out again over the whole conversation.
	 */
	@Test
	public void olderPageOnPullAndTimeHeaders() throws Exception {
		// The time is floored to the minute, so messages at minute + i milliseconds for i below 25
		// all fall in one minute and only the first shown row may carry a time header.
		long minute = System.currentTimeMillis() / 60000 * 60000;
		synchronized (store) {
			// Removes every existing message of ZHOU's, so that only the 25 seeded ones exist.
			store.sms.removeIf(m -> m.from == ZHOU || m.to == ZHOU);
			for (int i = 0; i < 25; i++) {
				Store.Sms m = new Store.Sms();
				m.id = 5000 + i;
				// Even indices come from ZHOU and odd ones from LIN, which puts the texts in both
				// sides of the row.
				m.from = i % 2 == 0 ? ZHOU : LIN;
				m.to = i % 2 == 0 ? LIN : ZHOU;
				m.time = minute + i;
				m.content = "第" + i + "条";
				store.sms.add(m);
			}
		}
		Activity chat = openChat();
		PullToRefreshListView pull = chat.findViewById(R.id.sms_detail_xListView);
		ListView list = pull.getRefreshableView();
		// The first page holds the newest 20 messages, oldest first: messages 5 to 24, with the
		// header on message 5 at row 0.
		waitFor(() -> rows(list).size() == 20);
		List<View> rows = rows(list);
		for (int i = 0; i < 20; i++) {
			assertEquals("第" + (i + 5) + "条", content(rows.get(i)));
			assertEquals("row " + i, i == 0, header(rows.get(i)));
		}

		// After the pull all 25 show, from message 0 to 24; the header is worked out again, so
		// message 5 loses it and only message 0 keeps one.
		pullDown(pull);
		waitFor(() -> rows(list).size() == 25);
		rows = rows(list);
		for (int i = 0; i < 25; i++) {
			assertEquals("第" + i + "条", content(rows.get(i)));
			assertEquals("row " + i, i == 0, header(rows.get(i)));
		}
	}

	private Activity openChat() throws Exception {
		signIn("lin@example.com");
		Activity main = startApp();
		SmsActivity.launch(main, String.valueOf(ZHOU), null);
		Activity chat = startNext();
		// A non-empty title means the chat partner has been loaded.
		waitFor(() -> !((TextView) chat.findViewById(R.id.topbar_centertext)).getText().toString().isEmpty());
		return chat;
	}

	private static ListView chatList(Activity chat) {
		return ((PullToRefreshListView) chat.findViewById(R.id.sms_detail_xListView)).getRefreshableView();
	}

	/**
	 * Reads the store under its lock, as the backend changes it from another thread.
	 */
	private boolean sent(java.util.function.Predicate<Store.Sms> test) {
		synchronized (store) {
			return store.sms.stream().anyMatch(m -> m.from == LIN && m.to == ZHOU && test.test(m));
		}
	}

	private static View row(ListView list, String text) {
		return MessageDetailListActivityTest.row(list, text);
	}

	/**
	 * Returns the first laid-out row whose view with that id is visible, cast to ImageView, or
	 * null when no row has one.
	 */
	private static ImageView visible(ListView list, int id) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null && v.getVisibility() == View.VISIBLE) {
				return (ImageView) v;
			}
		}
		return null;
	}

	/** Every message row as the list draws it, scrolled or not. */
	private static List<View> rows(ListView list) {
		List<View> out = new ArrayList<>();
		// Skips header and footer positions; getView with a null convert view builds a fresh row
		// for every position, including those scrolled off screen.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			out.add(list.getAdapter().getView(i, null, list));
		}
		return out;
	}

	private static String content(View row) {
		TextView mine = row.findViewById(R.id.msg_mine_text), other = row.findViewById(R.id.msg_other_text);
		// A row shows either its own-side text or the other side's text, and the visible one is
		// read.
		return (mine.getVisibility() == View.VISIBLE ? mine : other).getText().toString();
	}

	private static boolean header(View row) {
		return row.findViewById(R.id.sms_time_divider).getVisibility() == View.VISIBLE;
	}

	/**
	 * A depth-first search that returns the view itself if it matches, otherwise the first match
	 * in child order, or null.
	 */
	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
