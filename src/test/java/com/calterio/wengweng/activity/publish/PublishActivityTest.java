/*
 * Robolectric tests, run with native graphics, that walk the publish path. It goes from the main
 * screen's camera button to the camera screen, the photo filter screen and the compose screen
 * (PublishActivity), then through album picking and cropping, watermarks, place search, the
 * offline upload queue and editing a post. Each step starts the activity that the previous one
 * asked for, taking the intent from the application's started-activity queue through startNext or
 * nextIntent. Results are checked in the shared backend store under its lock. Every activity
 * created during a test is recorded by a lifecycle callback and destroyed after the test. One test
 * points the system property wengweng.backend at a silent local socket and then sets it back.
 */
package com.calterio.wengweng.activity.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.PoiActivity;
import com.calterio.wengweng.activity.WengDetailActivity;
import com.calterio.wengweng.activity.setting.SearchBoxActivity;
import com.calterio.wengweng.activity.setting.UploadQueueActivity;
import com.calterio.wengweng.common.upload.UploadQueue;
import com.calterio.wengweng.common.upload.UploadQueueItem;
import com.calterio.wengweng.expression.WengClickSpan;
import com.calterio.wengweng.fragment.WengCameraFragment;
import com.calterio.wengweng.widget.imagefilter.WengFilterConfig;
import com.fo.export.model.ModelItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Store;

/** Publishing a photo: camera, filter, compose with text, mention, place and time, upload queue, edit. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishActivityTest extends AppHarness {

	/**
	 * Every activity created during the current test, in creation order, filled by the callback
	 * registered in trackScreens.
	 */
	private final List<Activity> screens = new ArrayList<>();

	/** Screens of an earlier test are never destroyed; the tab fragments they share are let go. */
	@Before
	public void trackScreens() {
		// Of all the callbacks, only onActivityCreated records anything; the others are empty.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle state) {
				screens.add(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/** Closes this test's screens, so their receivers and shared fragments do not outlive it. */
	@After
	public void closeScreens() {
		for (Activity a : screens) {
			// Screens the flow already destroyed are skipped; the rest are destroyed through the
			// instrumentation.
			if (!a.isDestroyed()) {
				ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(a);
			}
		}
	}

	@Test
	public void shotFromCameraReachesFilterAndCompose() throws Exception {
		signIn("lin@example.com");
		locateAtGulangyu();
		// A CameraInfo's facing defaults to the back camera, so index 0 is back and index 1 is
		// front. This gives the front-camera switch something to switch to.
		Camera.CameraInfo back = new Camera.CameraInfo();
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		Activity main = startApp();
		main.findViewById(R.id.main_bottom_camera).performClick();
		Activity camera = startNext();
		// Waits until the simulated fix has reached the backend: the fix latitude of 24.4475 makes
		// the stored lat exceed 24.
		waitFor(() -> {
			synchronized (store) {
				return store.userByEmail("lin@example.com").lat > 24;
			}
		});

		// The front-camera, flash and grid toggles are each tapped once. The fragment then has
		// front-camera arguments, flash mode "off" and the grid hidden.
		camera.findViewById(R.id.camera_pic_frontblack_image).performClick();
		idle();
		camera.findViewById(R.id.camera_pic_flashlight_image).performClick();
		camera.findViewById(R.id.camera_pic_grid_image).performClick();
		WengCameraFragment shown = (WengCameraFragment) camera.getFragmentManager().findFragmentById(R.id.camera_pic_container);
		assertTrue(shown.getArguments().getBoolean(WengCameraFragment.INTENT_PARAM_USE_FFC));
		assertEquals("off", shown.getFlashMode());
		assertEquals(View.GONE, camera.findViewById(R.id.camera_pic_grid).getVisibility());

		// The shot leads to the filter screen, whose picture must already be set.
		camera.findViewById(R.id.camera_pic_take_image).performClick();
		idle();
		Activity filter = startNext();
		assertTrue(filter instanceof PhotoFilterActivity);
		assertNotNull(((ImageView) filter.findViewById(R.id.camera_filter_filterimage_imageview)).getDrawable());
		filter.findViewById(R.id.camera_filter_confirm_imagebutton).performClick();
		idle();
		// Built through a controller rather than startNext so the test can recreate it afterwards.
		ActivityController<PublishActivity> compose = Robolectric.buildActivity(PublishActivity.class, nextIntent()).setup();
		assertNotNull(((ImageView) compose.get().findViewById(R.id.iv_publish_photo)).getDrawable());
		// turned while composing: the new screen shows the same shot
		compose.recreate();
		assertFalse(((BitmapDrawable) ((ImageView) compose.get().findViewById(R.id.iv_publish_photo)).getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void photoFromAlbumReachesCropAndCompose() throws Exception {
		signIn("lin@example.com");
		// Registers MediaStoreRows under the media authority, so the picker's media queries reach
		// it.
		Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg");
		picture.getParentFile().mkdirs();
		// A 900 by 600 green JPEG is written under DCIM/Camera. Its row gets the file path, the
		// bucket name "Camera" and the file name.
		Bitmap wide = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			wide.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, picture.getPath());
		row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
		row.put(MediaStore.Images.Media.DISPLAY_NAME, picture.getName());
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

		Activity main = startApp();
		main.findViewById(R.id.main_bottom_camera).performClick();
		// a shot first, given up on the filter screen
		startNext().findViewById(R.id.camera_pic_take_image).performClick();
		idle();
		startNext().onBackPressed();
		// The album button sits on the camera screen started next.
		startNext().findViewById(R.id.camera_pic_photolibray_image).performClick();
		Activity albums = startNext();
		waitFor(() -> shows(albums, "Camera"));
		clickRow(albums, "Camera");
		Activity photos = startNext();
		GridView grid = photos.findViewById(R.id.thumb_gridview);
		waitFor(() -> grid.getChildCount() > 0);
		// The thumbnail view's id comes from the picker library's own R class.
		grid.getChildAt(0).findViewById(com.jude.pickmultyimg.R.id.detail_thumb).performClick();
		Activity crop = startNext();
		assertTrue(crop instanceof PublishCutImageActivity);
		crop.findViewById(R.id.camera_cut_imageview).performClick();
		// Lets 100 ms of main-looper work run after the tap on the crop picture, before
		// confirming.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		crop.findViewById(R.id.camera_cut_confirm_imageview).performClick();
		// the crop keeps its picture for another try
		assertNotNull(((BitmapDrawable) ((ImageView) crop.findViewById(R.id.cutiamge_scaleimage)).getDrawable()).getBitmap());
		Activity filter = startNext();
		filter.findViewById(R.id.camera_filter_confirm_imagebutton).performClick();
		idle();
		Activity compose = startNext();
		assertTrue(compose instanceof PublishActivity);
		Bitmap shown = ((BitmapDrawable) ((ImageView) compose.findViewById(R.id.iv_publish_photo)).getDrawable()).getBitmap();
		// The crop comes out as a 640 by 640 square even though the source is 900 by 600.
		assertEquals(640, shown.getWidth());
		assertEquals(640, shown.getHeight());
	}

	@Test
	public void watermarkFromBackendIsOfferedAndExpiredOneRefused() throws Exception {
		signIn("lin@example.com");
		Activity main = startApp();
		main.findViewById(R.id.main_bottom_camera).performClick();
		Activity camera = startNext();
		// the four local watermarks and the backend's two, once their pictures have loaded
		waitFor(() -> WengFilterConfig.getInstance().getWaterFilterMap().size() >= 6);
		camera.findViewById(R.id.camera_pic_take_image).performClick();
		idle();
		Activity filter = startNext();
		ViewGroup bar = filter.findViewById(R.id.camera_filter_content_layout);

		// a filter, drawn by GLFrameBufferRender on the host's plain GPU: a new picture, the shot as it was
		ImageView picture = filter.findViewById(R.id.camera_filter_filterimage_imageview);
		Bitmap before = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		// An RGB_565 copy of the unfiltered shot, taken before any filter, to compare the filtered
		// picture against.
		Bitmap shot = before.copy(Bitmap.Config.RGB_565, false);
		filter.findViewById(R.id.camera_filter_statusbar_filter_button).performClick();
		// The filter tab fills the bar with thirteen entries.
		assertEquals(13, bar.getChildCount());
		for (int i = 0; i < bar.getChildCount(); i++) {
			// The filter is picked by its label, and tap sends raw down and up touch events to its
			// icon.
			if (((TextView) bar.getChildAt(i).findViewById(R.id.textView)).getText().toString().equals("约翰蓝浓")) {
				tap(bar.getChildAt(i).findViewById(R.id.imageView));
			}
		}
		Bitmap filtered = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		// The filter must set a new bitmap object whose pixels still equal the shot.
		assertTrue(filtered != before && filtered.sameAs(shot));
		filter.findViewById(R.id.camera_filter_statusbar_watermark_button).performClick();

		// Waits for the expired backend watermark's label; the local ones and the no-watermark
		// entry must be there too.
		waitFor(() -> texts(bar).contains("限时:结束"));
		assertTrue(texts(bar).containsAll(List.of("无水印", "印象", "Love Live", "最好的时光")));
		View running = null, ended = null;
		for (int i = 0; i < bar.getChildCount(); i++) {
			String label = ((TextView) bar.getChildAt(i).findViewById(R.id.textView)).getText().toString();
			// A running timed watermark shows "限时:" and a count with "天"; an expired one shows
			// "限时:结束".
			if (label.startsWith("限时:") && label.contains("天")) {
				running = bar.getChildAt(i).findViewById(R.id.imageView);
			} else if (label.equals("限时:结束")) {
				ended = bar.getChildAt(i).findViewById(R.id.imageView);
			}
		}
		assertNotNull(running);
		assertNotNull(ended);

		// Confirming with the expired watermark shows an expiry alert, and no next screen is
		// requested.
		tap(ended);
		filter.findViewById(R.id.camera_filter_confirm_imagebutton).performClick();
		idle();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("超过使用期限"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		tap(running);
		idle();
		// dragged from the corner and dropped with its corner on the middle of the picture
		View cover = filter.findViewById(R.id.camera_filter_cover_imageview);
		assertEquals(View.VISIBLE, cover.getVisibility());
		// From the picture's image matrix: fit[0] and fit[4] are the x and y scale, fit[2] and
		// fit[5] the x and y offset.
		float[] fit = new float[9];
		picture.getImageMatrix().getValues(fit);
		// The distance from the cover's top-left to the picture centre on screen. For example,
		// with scale 0.5, offset 20, shot width 640 and cover left 20: 20 + 640 * 0.5 / 2 - 20 =
		// 160.
		int dx = Math.round(fit[2] + shot.getWidth() * fit[0] / 2) - cover.getLeft();
		int dy = Math.round(fit[5] + shot.getHeight() * fit[4] / 2) - cover.getTop();
		int[] at = new int[2];
		cover.getLocationInWindow(at);
		View window = filter.getWindow().getDecorView();
		// Presses 10 px inside the cover's corner in window coordinates, moves by dx and dy, and
		// releases there.
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, at[0] + 10 + dx, at[1] + 10 + dy, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, at[0] + 10 + dx, at[1] + 10 + dy, 0));
		idle();
		// Maps the cover's new top-left and its width back into shot pixels: (view position -
		// offset) / scale.
		float left = (cover.getLeft() - fit[2]) / fit[0], top = (cover.getTop() - fit[5]) / fit[4];
		float side = cover.getWidth() / fit[0];
		// After the drop, the corner lies within 1 pixel of the shot's centre.
		assertEquals(shot.getWidth() / 2f, left, 1);
		assertEquals(shot.getHeight() / 2f, top, 1);

		filter.findViewById(R.id.camera_filter_confirm_imagebutton).performClick();
		idle();
		Activity compose = startNext();
		assertTrue(compose instanceof PublishActivity);
		// The chosen watermark puts its topic into the compose text.
		assertTrue(shows(compose, "#旅行日记#"));
		((EditText) compose.findViewById(R.id.publish_edit_input)).append("白色水印在中间");
		compose.findViewById(R.id.topbar_rightbutton_text).performClick();
		Store.Post post = waitForPost("白色水印在中间");
		synchronized (store) {
			// The post records the watermark's topic name without the # marks.
			assertEquals("旅行日记", post.water);
			// store.files holds the uploaded bytes, keyed by the post's photo id.
			byte[] file = store.files.get(post.photo);
			Bitmap photo = BitmapFactory.decodeByteArray(file, 0, file.length);
			assertEquals(shot.getWidth(), photo.getWidth());
			// the backend's watermark (plain white) fills the square where it was dropped, the shot's grey is around it
			int l = Math.round(left), t = Math.round(top), r = Math.round(left + side), b = Math.round(top + side);
			// Samples 4 px inside opposite corners of the dropped square (white) and 4 px outside
			// them (grey), comparing green channels within 8.
			assertEquals(Color.green(Color.WHITE), Color.green(photo.getPixel(l + 4, t + 4)), 8);
			assertEquals(Color.green(Color.WHITE), Color.green(photo.getPixel(r - 4, b - 4)), 8);
			assertEquals(Color.green(Color.GRAY), Color.green(photo.getPixel(l - 4, t - 4)), 8);
			assertEquals(Color.green(Color.GRAY), Color.green(photo.getPixel(r + 4, b + 4)), 8);
		}
		// the app has the backend's answer: it opens the new post
		startNextOf(WengDetailActivity.class);
	}

	@Test
	public void publishSendsPhotoAndPostWithTopicMentionPlaceAndTime() throws Exception {
		signIn("lin@example.com");
		locateAtGulangyu();
		ActivityController<PublishActivity> compose = composeFromCamera(startApp());
		PublishActivity publish = compose.get();
		EditText text = publish.findViewById(R.id.publish_edit_input);
		text.requestFocus();
		text.setText("黄昏的鼓浪屿");
		// The caret goes to the end so the topic button inserts there.
		text.setSelection(text.length());
		publish.findViewById(R.id.publish_select_sharp).performClick();
		// The topic button leaves the caret between its two # marks, so the inserted words land
		// inside them, as the final text shows.
		text.getText().insert(text.getSelectionStart(), "海边日落");
		// Back to the end so the face is appended after the topic.
		text.setSelection(text.length());
		publish.findViewById(R.id.publish_select_face).performClick();
		// Gives the face panel 100 ms to lay out its pages before the first face cell is clicked.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ViewPager faces = publish.findViewById(R.id.face_gallery);
		((GridView) faces.getChildAt(0).findViewById(R.id.face_view)).performItemClick(null, 0, 0);

		publish.findViewById(R.id.publish_select_at).performClick();
		Activity at = startNext();
		ListView friends = at.findViewById(R.id.at_friend_list);
		waitFor(() -> friends.getCount() > 0);
		clickRow(at, "周游");
		// Confirming the pick adds "@name(uid)" for that user to the text.
		at.findViewById(R.id.topbar_rightbutton_text).performClick();
		idle();

		publish.findViewById(R.id.iv_scene_poi).performClick();
		Activity places = startNext();
		waitFor(() -> shows(places, "日光岩"));
		clickRow(places, "日光岩");
		// The place screen answers with a new intent to the existing compose screen. It is
		// delivered by pausing, passing the place screen's started intent to newIntent, and
		// resuming.
		compose.pause().newIntent(nextIntent()).resume();
		idle();
		assertTrue(shows(publish, "日光岩"));

		publish.findViewById(R.id.tv_time_publish).performClick();
		// The time button opens an alert with date and time pickers; the positive button applies
		// both.
		AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) time.findViewById(R.id.date)).updateDate(2025, Calendar.MARCH, 8);
		((TimePicker) time.findViewById(R.id.time)).setHour(18);
		((TimePicker) time.findViewById(R.id.time)).setMinute(20);
		time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The chosen day and 18:20 are shown in the format the assertion spells out.
		assertTrue(shows(publish, "2025年03月08日 18:20"));

		publish.findViewById(R.id.topbar_rightbutton_text).performClick();
		Store.Post post = waitForPost("黄昏的鼓浪屿");
		synchronized (store) {
			// Topic, face and mention follow the words with no separator; trim allows for
			// whitespace around the text.
			assertEquals("黄昏的鼓浪屿#海边日落#(#微笑)@周游(10002)", post.text.trim());
			// 501 is the store id of the place picked on the place screen.
			assertEquals(501, post.poiid);
			Calendar when = Calendar.getInstance();
			// ptime is in epoch milliseconds; only the year and the hour are checked.
			when.setTimeInMillis(post.ptime);
			assertEquals(2025, when.get(Calendar.YEAR));
			assertEquals(18, when.get(Calendar.HOUR_OF_DAY));
			byte[] photo = store.files.get(post.photo);
			assertNotNull(BitmapFactory.decodeByteArray(photo, 0, photo.length));
		}

		// After the upload the app opens the new post. From there the place link opens a place
		// screen that lists this post.
		Activity detail = startNextOf(WengDetailActivity.class);
		waitFor(() -> shows(detail, "黄昏的鼓浪屿"));
		detail.findViewById(R.id.weng_detail_poi_layout).performClick();
		Activity place = startNextOf(PoiActivity.class);
		waitFor(() -> shows(place, "黄昏的鼓浪屿"));
	}

	@Test
	public void placeSearchListsPlacesByTypeAndKeyword() throws Exception {
		signIn("lin@example.com");
		locateAtGulangyu();
		ActivityController<PublishActivity> compose = composeFromCamera(startApp());
		// This place button lists lodging only: the inn shows and the sight does not.
		compose.get().findViewById(R.id.iv_sleep_poi).performClick();
		Activity places = startNext();
		waitFor(() -> shows(places, "鼓浪屿海景客栈"));
		assertFalse(shows(places, "日光岩"));
		// The fourth tab switches to another type of place.
		places.findViewById(R.id.tab_top_navigation_04).performClick();
		waitFor(() -> shows(places, "沙坡尾"));

		// Focusing the search field opens a separate search screen rather than searching in place.
		places.findViewById(R.id.et_focus_search_friend).requestFocus();
		Activity box = startNext();
		assertTrue(box instanceof SearchBoxActivity);
		((EditText) box.findViewById(R.id.et_focus_search_box)).setText("鼓浪屿");
		// The keyword matches across types but only on names containing it.
		waitFor(() -> shows(box, "鼓浪屿音乐厅"));
		assertTrue(shows(box, "鼓浪屿海景客栈"));
		assertFalse(shows(box, "沙坡尾"));
		clickRow(box, "鼓浪屿音乐厅");
		// As with the place screen, the choice reaches the compose screen as a new intent.
		compose.pause().newIntent(nextIntent()).resume();
		idle();
		assertTrue(shows(compose.get(), "鼓浪屿音乐厅"));
	}

	@Test
	public void failedUploadStaysInQueueAndRetrySendsIt() throws Exception {
		signIn("lin@example.com");
		locateAtGulangyu();
		Activity main = startApp();
		// Kept so the property can be set back after the silent-server part.
		String backendUrl = backend.baseUrl();
		// With the backend offline, each of the three posts ends in the queue as failed.
		offline();
		publishOffline(main, "第一条没发出去");
		publishOffline(main, "第二条也没发出去");
		publishOffline(main, "第三条还是没发出去");

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The publish notification's content intent is unwrapped to the intent it launches, which
		// opens the queue screen.
		Intent fromNotice = shadowOf(shadowOf(nm).getNotification(UploadQueue.NOTIFICATION_ID_PUBLISH).contentIntent).getSavedIntent();
		Activity queue = start(UploadQueueActivity.class, fromNotice);
		assertTrue(shows(queue, "第一条没发出去"));
		assertTrue(shows(queue, "第二条也没发出去"));

		ListView list = ((PullToRefreshListView) queue.findViewById(R.id.setting_collection_xListView)).getRefreshableView();
		View first = rowShowing(list, "第一条没发出去");
		// Calls the long-click listener directly with the row's adapter position; the dialog's
		// positive button removes the item.
		list.getOnItemLongClickListener().onItemLongClick(list, first, list.getPositionForView(first), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(shows(queue, "第一条没发出去"));

		// the second, sent again to a server that does not answer, is uploading: its row's 删除 stops it
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("wengweng.backend", "http://127.0.0.1:" + silent.getLocalPort());
			rowShowing(list, "第二条也没发出去").findViewById(R.id.uploadqueue_item_retrybutton).performClick();
			idle();
			View delete = rowShowing(list, "第二条也没发出去").findViewById(R.id.uploadqueue_item_deletebutton);
			// While the item is uploading its delete button is shown, and tapping it removes the
			// row.
			assertEquals(View.VISIBLE, delete.getVisibility());
			delete.performClick();
			idle();
			assertFalse(shows(queue, "第二条也没发出去"));
		}

		// The backend is reachable again, so the third item's retry succeeds and its row leaves
		// the queue.
		System.setProperty("wengweng.backend", backendUrl);
		View third = rowShowing(list, "第三条还是没发出去");
		View retry = third.findViewById(R.id.uploadqueue_item_retrybutton);
		assertEquals(View.VISIBLE, retry.getVisibility());
		retry.performClick();
		waitForPost("第三条还是没发出去");
		waitFor(() -> !shows(queue, "第三条还是没发出去"));
		synchronized (store) {
			// Neither the deleted failed item nor the stopped upload may reach the store.
			for (Store.Post p : store.posts) {
				assertFalse(p.text.contains("第一条") || p.text.contains("第二条"));
			}
		}
	}

	@Test
	public void editingPostKeepsItsMentionsAndTakesNothingFromAnEarlierEdit() throws Exception {
		signIn("lin@example.com");
		synchronized (store) {
			// Set before the app starts, so post 2013 is first loaded already holding a mention
			// with an id.
			store.post(2013).text = "雨天的厦门 和 @周游(10002) 躲雨";
		}
		Activity main = startApp();
		ListView feed = ((PullToRefreshListView) main.findViewById(R.id.best_xListView)).getRefreshableView();
		waitFor(() -> shows(main, "傍晚的鼓浪屿"));
		rowShowing(feed, "傍晚的鼓浪屿").findViewById(R.id.weng_web_imageview).performClick();
		// The first edit opens on a post with a topic and is then given up.
		Activity edit = editFromDetail(startNext());
		assertTrue(shows(edit, "修改"));
		assertEquals("傍晚的鼓浪屿 #海边日落#", ((EditText) edit.findViewById(R.id.publish_edit_input)).getText().toString());
		// given up, then a post with no place is edited
		edit.findViewById(R.id.topbar_leftbutton_image).performClick();
		WengDetailActivity.launch(main, 2013L);
		Activity detail = startNext();
		waitFor(() -> shows(detail, "雨天的厦门"));
		edit = editFromDetail(detail);
		EditText text = edit.findViewById(R.id.publish_edit_input);
		// The second edit shows only this post's own text, mention and id included, with nothing
		// from the first.
		assertEquals("雨天的厦门 和 @周游(10002) 躲雨", text.getText().toString());
		text.append("，雨停了");
		edit.findViewById(R.id.topbar_rightbutton_text).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (store) {
			assertEquals("雨天的厦门 和 @周游(10002) 躲雨，雨停了", store.post(2013).text);
			// poiid 0 is kept, since this post has no place.
			assertEquals(0, store.post(2013).poiid);
		}
		TextView shown = detail.findViewById(R.id.weng_detail_description_textview);
		// The detail shows the mention without its id.
		assertEquals("雨天的厦门 和 @周游 躲雨，雨停了", shown.getText().toString());
		// Positions 8 to 11 cover "@周游": 雨天的厦门 fills 0 to 4, the space 5, 和 6, the space 7, then
		// @, 周 and 游 fill 8 to 10. Exactly one click span must lie there.
		assertEquals(1, ((Spanned) shown.getText()).getSpans(8, 11, WengClickSpan.class).length);
	}

	// ------------------------------------------------------------------ helpers

	private Activity editFromDetail(Activity detail) throws Exception {
		detail.findViewById(R.id.topbar_rightbutton_image).performClick();
		// Item 1 of the top-right menu opens the edit screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		return startNext();
	}

	private static void locateAtGulangyu() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(24.4475);
		fix.setLongitude(118.0656);
		// Timestamped now, so the fix carries the current time.
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
	}

	/** Camera button, shot, filter confirmed: the compose screen as the filter screen opens it. */
	private ActivityController<PublishActivity> composeFromCamera(Activity main) throws Exception {
		main.findViewById(R.id.main_bottom_camera).performClick();
		Activity camera = startNext();
		camera.findViewById(R.id.camera_pic_take_image).performClick();
		idle();
		Activity filter = startNext();
		filter.findViewById(R.id.camera_filter_confirm_imagebutton).performClick();
		idle();
		// A controller rather than a started activity, so callers can pause, pass a new intent and
		// resume it.
		ActivityController<PublishActivity> compose = Robolectric.buildActivity(PublishActivity.class, nextIntent()).setup();
		idle();
		return compose;
	}

	private void publishOffline(Activity main, String words) throws Exception {
		PublishActivity publish = composeFromCamera(main).get();
		((EditText) publish.findViewById(R.id.publish_edit_input)).setText(words);
		publish.findViewById(R.id.topbar_rightbutton_text).performClick();
		// Waits until the queue item holding these words is marked failed; items with other words
		// are ignored.
		waitFor(() -> {
			ArrayList<ModelItem> all = new ArrayList<>();
			UploadQueue.getInstance().getAllItems(all);
			for (ModelItem i : all) {
				UploadQueueItem item = (UploadQueueItem) i;
				if (words.equals(item.getModel().getPublishItem().getWengContent())) {
					return item.getUploadState() == UploadQueueItem.UPLOAD_STATE_FAILED;
				}
			}
			return false;
		});
		// Drops the intents this flow left queued, so the next startNext or nextIntent does not
		// pick up a stale screen.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	private Store.Post waitForPost(String words) {
		// A one-element array lets the lambda store its find. When several posts match, the last
		// one in the store wins.
		Store.Post[] found = new Store.Post[1];
		waitFor(() -> {
			synchronized (store) {
				for (Store.Post p : store.posts) {
					if (p.text.contains(words)) {
						found[0] = p;
					}
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static Intent nextIntent() {
		// Pops the next started intent; startNextOf only peeks, so the intent stays for startNext.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits until the app has asked for a screen of that class, then starts it. */
	private Activity startNextOf(Class<? extends Activity> cls) throws Exception {
		waitFor(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			// The screen may be asked for later, from the upload's answer, so this waits until the
			// queued intent names that class.
			return next != null && cls.getName().equals(next.getComponent().getClassName());
		});
		return startNext();
	}

	private static void clickRow(Activity a, String text) {
		// Searches every ListView shown in the window and clicks the first row whose texts contain
		// the words; it fails when none does.
		for (ListView list : lists(a.getWindow().getDecorView())) {
			View row = rowShowing(list, text);
			if (row != null) {
				// getPositionForView turns the row view into its adapter position, and that
				// position's id is passed with the click.
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		fail("no row shows " + text);
	}

	private static View rowShowing(ListView list, String text) {
		// Only rows currently laid out as children are searched, so a row scrolled out of view
		// gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			for (String t : texts(list.getChildAt(i))) {
				if (t.contains(text)) {
					return list.getChildAt(i);
				}
			}
		}
		return null;
	}

	private static List<ListView> lists(View v) {
		List<ListView> out = new ArrayList<>();
		// Hidden lists are skipped, though their children are still walked.
		if (v instanceof ListView && v.isShown()) {
			out.add((ListView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(lists(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	private static void tap(View icon) {
		// Both events sit at the view's own origin, with zero down time and event time.
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The media store of the device, as the picker reads it: the pictures the test puts in, no thumbnails. */
	public static class MediaStoreRows extends ContentProvider {
		/**
		 * Rows in insertion order; a row's id is its index plus one.
		 */
		private final List<ContentValues> images = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			images.add(values);
			// Returns the appended id, the new size: 1 for the first insert.
			return ContentUris.withAppendedId(uri, images.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(projection);
			// Any other uri, such as a thumbnail query, gets an empty cursor with the requested
			// columns.
			if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				return rows;
			}
			for (int i = 0; i < images.size(); i++) {
				ContentValues image = images.get(i);
				// Any selection is treated as a bucket filter, matched against the first argument
				// only.
				if (selection != null && !args[0].equals(image.getAsString(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))) {
					continue;
				}
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					// The _ID column is filled with index plus one, matching the id returned by
					// insert; other columns are copied from the stored values, or null when
					// absent.
					row[c] = projection[c].equals(MediaStore.Images.Media._ID) ? Integer.valueOf(i + 1) : image.get(projection[c]);
				}
				rows.addRow(row);
			}
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
