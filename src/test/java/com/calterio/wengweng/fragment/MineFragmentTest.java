/*
 * Opens the mine tab of MainActivity for a signed-in user and reads its pull-to-refresh
 * destination list row by row through adapter.getView, after seeding extra posts into the backend
 * with addPost. Touch input is simulated with drag, which taps when the distance is zero and
 * scrolls otherwise. The cover tests draw a three-band picture, run it through
 * CommonCutImageActivity, and check both the file the backend received and the bitmap the tab
 * shows.
 */
package com.calterio.wengweng.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.CommonCutImageActivity;
import com.calterio.wengweng.activity.MainActivity;
import com.calterio.wengweng.activity.WengDetailActivity;
import com.calterio.wengweng.activity.photoalbum.LocalImageItem;
import com.calterio.wengweng.activity.photoalbum.PhotoAlbumListActivity;
import com.calterio.wengweng.model.weng.PicWeng;
import com.calterio.wengweng.widget.HorizontalListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;

/**
 * The mine tab of MainActivity: the signed-in user's header and his destinations by year and
 * country, each row with its journey photos.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineFragmentTest extends AppHarness {

	/**
	 * Both fields are set by openMineTab, so every test calls it before using them.
	 */
	private Activity main;
	private ListView list;

	private void openMineTab(String email) throws Exception {
		signIn(email);
		main = startApp();
		main.findViewById(R.id.main_bottom_mine).performClick();
		idle();
		list = ((PullToRefreshListView) main.findViewById(R.id.mine_weng_xListView)).getRefreshableView();
	}

	private int destinations() {
		// Destination rows only; for example, seven adapter positions with one header and one
		// footer give five.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A finger dragged across the view by (dx, dy) and lifted. */
	private static void drag(View v, float dx, float dy) {
		// All events share one down time; move events follow 10 ms apart and the finger lifts at
		// 500 ms.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten equal steps, so a drag by (0, -400) moves 40 px per step; with zero distance all
		// events stay at the centre and the gesture is a tap.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle();
	}

	/** Drags the list up until its last row shows; the list reports the end when the finger lifts there. */
	private static void scrollToEnd(ListView list) {
		// At most 50 drags of half the list height, stopping once the last adapter position is
		// visible.
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(list, 0, -list.getHeight() / 2f);
		}
	}

	/** The rows of the destination list, each as the texts it shows. */
	private List<List<String>> rows() {
		ListAdapter adapter = list.getAdapter();
		List<List<String>> rows = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	private static long time(String text) {
		// "2025-03-10 00:00:00" becomes ISO form by swapping the space for T, and is read in the
		// system zone.
		return LocalDateTime.parse(text.replace(' ', 'T')).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/**
	 * Seeds a photo post by user 10001 at one destination, with time and ptime both set to the
	 * given moment.
	 */
	private void addPost(long wengid, long mddid, String ptime) {
		synchronized (store) {
			Store.Post p = new Store.Post();
			p.wengid = wengid;
			p.uid = 10001;
			p.mddid = mddid;
			p.photo = "photo1.png";
			p.w = 640;
			p.h = 480;
			p.ptime = time(ptime);
			p.time = p.ptime;
			store.posts.add(p);
		}
	}

	@Test
	public void mineTabShowsHeaderAndDestinationsByYearAndCountry() throws Exception {
		openMineTab("lin@example.com");
		// The header's bio and five destination rows show up once the profile has loaded.
		waitFor(() -> shows(main, "喜欢海边和老街") && destinations() == 5);
		assertTrue(shows(main, "林小鹿"));
		assertEquals("2", ((TextView) main.findViewById(R.id.mine_follower_num_tv)).getText().toString());
		assertEquals("4869", ((TextView) main.findViewById(R.id.mine_mileage_tv)).getText().toString());
		// cover and avatar come from the image host
		waitFor(() -> ((ImageView) main.findViewById(R.id.mine_webimage_top)).getDrawable() != null
				&& ((ImageView) main.findViewById(R.id.mine_avatar)).getDrawable() != null);
		// A row that starts a year and country shows the year and the country's two names before
		// its month, place and count; the rows after it show only month, place and count.
		assertEquals(Arrays.asList(
				Arrays.asList("2025", "中国", "China", "3月", "厦门", "1"),
				Arrays.asList("3月", "鼓浪屿", "1"),
				Arrays.asList("2024", "日本", "日本", "11月", "京都", "1"),
				Arrays.asList("11月", "东京", "1"),
				Arrays.asList("2023", "中国", "China", "8月", "厦门", "2")), rows());
	}

	@Test
	public void destinationRowLoadsMoreJourneyPhotos() throws Exception {
		for (int i = 0; i < 11; i++) {
			// Day digit i % 10 and hour i / 10: i = 0 gives "2025-03-10 00:00:00" and i = 10 gives
			// "2025-03-10 01:00:00", so the eleven times stay distinct.
			addPost(3001 + i, 10132, "2025-03-1" + (i % 10) + " 0" + (i / 10) + ":00:00");
		}
		openMineTab("lin@example.com");
		// the first destination row: 12 posts in 厦门, the first 10 photos come with the profile
		waitFor(() -> list.findViewById(R.id.mine_weng_horizontal_image) != null
				&& ((HorizontalListView) list.findViewById(R.id.mine_weng_horizontal_image)).getAdapter().getCount() == 10);
		HorizontalListView photos = list.findViewById(R.id.mine_weng_horizontal_image);
		// a tap on a photo opens its post (the row starts at its first photo)
		int tapped = 0;
		// The tap lands at the row's horizontal centre, so the tapped photo is the first child
		// whose right edge passes that centre.
		while (photos.getChildAt(tapped).getRight() <= photos.getWidth() / 2) {
			tapped++;
		}
		// A zero-length drag is a tap at the centre of the photo row.
		drag(photos, 0, 0);
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WengDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((PicWeng) photos.getItemAtPosition(tapped)).getWengid(), detail.getLongExtra(WengDetailActivity.KEY_INTENT_WENGID, 0));
		// near its end the row asks for the next photos of the visit
		drag(photos, -400, 0);
		waitFor(() -> photos.getAdapter().getCount() == 12);
	}

	@Test
	public void olderVisitsLoadAtTheEndOfTheListWithTheirYear() throws Exception {
		// Alternating destinations with falling dates make each new post its own visit row, from
		// September 2022 back to June 2021.
		long[] mdds = { 10156, 10035, 10156, 10035, 10156, 10035, 10156 };
		String[] times = { "2022-09-01", "2022-07-01", "2022-05-01", "2022-03-01", "2022-01-01", "2021-10-01", "2021-06-01" };
		for (int i = 0; i < mdds.length; i++) {
			addPost(3001 + i, mdds[i], times[i] + " 10:00:00");
		}
		openMineTab("lin@example.com");
		// The first page stops at ten rows: five from the seed data and the first five added here.
		waitFor(() -> destinations() == 10);
		scrollToEnd(list);
		waitFor(() -> destinations() == 12);
		List<List<String>> rows = rows();
		assertEquals(Arrays.asList("2022", "中国", "China", "9月", "杭州", "1"), rows.get(5));
		// Row 9 is the fifth added post, January 2022; it continues the year, so no year header is
		// shown.
		assertEquals(Arrays.asList("1月", "杭州", "1"), rows.get(9));
		// The 2021 posts need the second page, and the first of them opens its year with a header.
		assertEquals(Arrays.asList("2021", "中国", "China", "10月", "成都", "1"), rows.get(10));
		assertEquals(Arrays.asList("6月", "杭州", "1"), rows.get(11));
	}

	@Test
	public void coverTapOpensThePickerAndTheCutPhotoBecomesTheCover() throws Exception {
		openMineTab("lin@example.com");
		ImageView cover = main.findViewById(R.id.mine_webimage_top);
		waitFor(() -> cover.getDrawable() != null);
		cover.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更换封面", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PhotoAlbumListActivity.class.getName(), picker.getComponent().getClassName());
		// The tag names MineFragment so the picked photo comes back to this tab.
		assertEquals(MineFragment.class.getName(), picker.getStringExtra("activity_tag"));

		// the photo the picker hands on (the picker itself is not run here): 900 x 600, a red, a
		// green and a blue band of 300 each
		File photo = new File(main.getFilesDir(), "picked.png");
		// The picture is 900 × 600, wider than tall, so a square crop has to drop part of its
		// width.
		Bitmap bands = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bands);
		Paint paint = new Paint();
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		for (int i = 0; i < 3; i++) {
			paint.setColor(colors[i]);
			canvas.drawRect(i * 300, 0, i * 300 + 300, 600, paint);
		}
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bands.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		LocalImageItem item = new LocalImageItem();
		item.mFilePath = photo.getPath();
		// The cut screen is launched directly with the file, standing in for what the picker would
		// hand on.
		CommonCutImageActivity.launch(main, item, MineFragment.class.getName());
		Activity cut = startNext();
		// The top bar's right button confirms the crop and starts the upload.
		cut.findViewById(R.id.topbar_rightbutton_text).performClick();
		waitFor(() -> {
			synchronized (store) {
				// The seeded cover is "cover1.png"; a different name means the new cover reached
				// the backend.
				return !store.user(10001).userimg.equals("cover1.png");
			}
		});
		// the crop frame covers the middle 600 of the 900: 150 red, 300 green, 150 blue
		byte[] sent;
		synchronized (store) {
			sent = store.files.get(store.user(10001).userimg);
		}
		Bitmap sentCover = BitmapFactory.decodeByteArray(sent, 0, sent.length);
		// Cropping 600 of the 900 columns and scaling to 640: 150 red px become 160 and 300 green
		// px become 320, so green spans x = 160 to 480.
		assertEquals(640, sentCover.getWidth());
		assertEquals(640, sentCover.getHeight());
		// x = 60 falls in the red strip, 320 in the green and 580 in the blue.
		assertEquals(Color.RED, near(sentCover.getPixel(60, 320)));
		assertEquals(Color.GREEN, near(sentCover.getPixel(320, 320)));
		assertEquals(Color.BLUE, near(sentCover.getPixel(580, 320)));
		Bitmap shown = ((BitmapDrawable) cover.getDrawable()).getBitmap();
		// The cover on screen is replaced too, with green at its centre.
		assertEquals(Color.GREEN, near(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// Control returns to MainActivity with MineFragment's name as the action.
		assertEquals(MineFragment.class.getName(), back.getAction());
	}

	@Test
	public void anAppOpenedAgainChangesItsCoverToo() throws Exception {
		// the mine tab of an earlier run of the app, left with back
		signIn("lin@example.com");
		// An earlier MainActivity with the mine tab open is destroyed first; the cover change must
		// still reach the new one.
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
		left.get().findViewById(R.id.main_bottom_mine).performClick();
		idle();
		left.pause().stop().destroy();
		coverTapOpensThePickerAndTheCutPhotoBecomesTheCover();
	}

	/** The pure colour a JPEG pixel stands for. */
	private static int near(int pixel) {
		// Each channel is snapped at 128, absorbing compression noise; for example (240, 16, 16)
		// maps to pure red.
		return Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0, Color.blue(pixel) > 128 ? 255 : 0);
	}
}
