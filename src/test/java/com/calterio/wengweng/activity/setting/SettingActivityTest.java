package com.calterio.wengweng.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.CommonCutImageActivity;
import com.calterio.wengweng.activity.Html5Activity;
import com.calterio.wengweng.activity.SmsActivity;
import com.calterio.wengweng.activity.UnLoginActivity;
import com.calterio.wengweng.activity.photoalbum.LocalImageItem;
import com.calterio.wengweng.activity.photoalbum.PhotoAlbumListActivity;
import com.calterio.wengweng.common.LoginUserInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

import backend.Store;

/**
 * Exercises the settings screen and the screens its rows open, starting from openSettings, which
 * signs in, loads the mine tab and taps its gear. press clicks a button of the newest dialog and
 * lets queued work run. lin reads the signed-in user back from the backend store under its lock,
 * so saved edits are checked where the server keeps them. Later tests reach the function settings
 * through openFunctionSettings to cover subscriptions, preferences and the cache.
 */
public class SettingActivityTest extends AppHarness {

	/** Lin logged in, the app started, the mine tab loaded, its gear tapped. */
	private Activity openSettings() throws Exception {
		signIn("lin@example.com");
		Activity main = startApp();
		main.findViewById(R.id.main_bottom_mine).performClick();
		// Waiting for the profile's intro text makes sure the mine tab has its data before the
		// gear is tapped.
		waitFor(() -> shows(main, "喜欢海边和老街"));
		main.findViewById(R.id.mine_setting_button).performClick();
		return startNext();
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Without idle, work that the button's listener posts to the main looper would not have
		// run by the time the caller checks its effects.
		idle();
	}

	private Store.User lin() {
		synchronized (store) {
			return store.userByEmail("lin@example.com");
		}
	}

	@Test
	public void eachRowOpensItsScreen() throws Exception {
		Activity settings = openSettings();
		int[] rows = { R.id.setting_search_friend, R.id.setting_collection, R.id.setting_partner, R.id.setting_weng,
				R.id.setting_about };
		Class<?>[] screens = { SearchFriendActivity.class, MyCollectionActivity.class, Html5Activity.class,
				WengSettingActivity.class, AboutWengwengActivity.class };
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each pass sees only the
			// intent its own click started.
			assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}
		settings.findViewById(R.id.setting_support).performClick();
		// The support row starts a store-page intent for the app's package instead of opening an
		// activity of its own.
		assertEquals("market://details?id=com.calterio.wengweng",
				shadowOf(settings).getNextStartedActivity().getDataString());

		settings.findViewById(R.id.setting_suggestion).performClick();
		Activity feedback = startNext();
		assertEquals(SmsActivity.class, feedback.getClass());
		waitFor(() -> shows(feedback, "欢迎使用嗡嗡！有问题随时在这里留言。"));
	}

	@Test
	public void editedNameGenderAndIntroAreSavedAndShownAgain() throws Exception {
		Activity settings = openSettings();
		settings.findViewById(R.id.setting_per_data).performClick();
		Activity person = startNext();
		assertTrue(shows(person, "林小鹿") && shows(person, "女"));

		((EditText) person.findViewById(R.id.data_name_edit)).setText("林大鹿");
		person.findViewById(R.id.data_gender_view).performClick();
		// The positive button of the gender dialog switches the gender from the 女 shown above to
		// 男, which is stored as ugender 1.
		press(DialogInterface.BUTTON_POSITIVE);
		((EditText) person.findViewById(R.id.data_sign_edit)).setText("只去山里");
		person.findViewById(R.id.topbar_rightbutton_text).performClick();
		assertTrue(person.isFinishing());
		// Saving closes the person screen at once, but the new name reaches the app's login info
		// only later, so the test waits for it.
		waitFor(() -> "林大鹿".equals(WengApplication.getInstance().LOGIN_USER_INFO.mUname));
		synchronized (store) {
			assertEquals("林大鹿", lin().uname);
			assertEquals(1, lin().ugender);
			assertEquals("只去山里", lin().intro);
			// The avatar file name is unchanged because only text fields were edited.
			assertEquals("avatar1.png", lin().ulogo);
		}

		// Android hands the result (request 1010) back to the settings screen.
		shadowOf(settings).receiveResult(person.getIntent(), shadowOf(person).getResultCode(),
				shadowOf(person).getResultIntent());
		// Reopening the person screen after the result has been delivered checks that the edited
		// name, gender and intro are what it shows next.
		settings.findViewById(R.id.setting_per_data).performClick();
		Activity again = startNext();
		assertTrue(shows(again, "林大鹿"));
		assertTrue(shows(again, "男"));
		assertTrue(shows(again, "只去山里"));
	}

	@Test
	public void croppedAvatarIsUploaded() throws Exception {
		Activity settings = openSettings();
		settings.findViewById(R.id.setting_per_data).performClick();
		Activity person = startNext();
		person.findViewById(R.id.data_head).performClick();
		Activity album = startNext();
		assertEquals(PhotoAlbumListActivity.class, album.getClass());

		// The picker's choice, a photo on the card, handed to the crop screen as SelectPhotoActivity does.
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/pick.jpg");
		// A 320 by 320 single-colour JPEG at quality 90 is written to external storage, so the
		// crop screen has a real file to decode.
		photo.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		LocalImageItem item = new LocalImageItem();
		item.mFilePath = photo.getPath();
		// The album's activity_tag extra is passed on unchanged, as the picker would pass it.
		CommonCutImageActivity.launch(album, item, album.getIntent().getStringExtra("activity_tag"));
		Activity crop = startNext();
		crop.findViewById(R.id.topbar_rightbutton_text).performClick();
		idle();

		// The old file name is read before saving, so the wait below can tell when the backend has
		// stored a new one.
		String oldLogo = lin().ulogo;
		person.findViewById(R.id.topbar_rightbutton_text).performClick();
		waitFor(() -> !oldLogo.equals(lin().ulogo));
		synchronized (store) {
			// The new name must point at a non-empty file in the store, which shows that the bytes
			// arrived and not just the name.
			assertTrue(store.files.get(lin().ulogo).length > 0);
		}
		// In the end, the app's own copy of the user points at the new file under the CDN path.
		waitFor(() -> WengApplication.getInstance().LOGIN_USER_INFO.mUlogo.endsWith("/cdn.example/" + lin().ulogo));
	}

	@Test
	public void logOutClearsTheUserAndOpensTheLanding() throws Exception {
		Activity settings = openSettings();
		settings.findViewById(R.id.setting_logout).performClick();
		press(DialogInterface.BUTTON_POSITIVE);

		LoginUserInfo user = WengApplication.getInstance().LOGIN_USER_INFO;
		assertFalse(user.isLogin());
		LoginUserInfo stored = new LoginUserInfo();
		// A fresh LoginUserInfo that finds nothing to load shows that logout cleared the saved
		// user as well as the one in memory.
		assertFalse(stored.loadUserInfo());
		// After logout, the stored state is not that of a first start.
		assertFalse(stored.mIsFirstStart);
		assertTrue(settings.isFinishing());
		waitFor(() -> !PushManager.isPushEnabled(settings));

		Activity landing = startNext();
		assertEquals(UnLoginActivity.class, landing.getClass());
		assertTrue(landing.getIntent().getBooleanExtra("needLoc", false));
		// FLAG_ACTIVITY_CLEAR_TASK is checked as a single bit because other flags may be set along
		// with it.
		assertTrue((landing.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(shows(landing, "登录"));
	}

	@Test
	public void aboutShowsTheVersionAndTheNewVersionsLink() throws Exception {
		synchronized (store) {
			// Version 2 on the backend is newer than the app's V1.0, so the start-up check offers
			// an update; the network is set to wifi because, as CheckAppVersionAPITest shows, the
			// check prompts only on wifi.
			store.version.id = 2;
			store.version.v = "2.0";
		}
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Activity settings = openSettings();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The update dialog from the start-up check is dismissed with its negative button before
		// any settings row is used.
		press(DialogInterface.BUTTON_NEGATIVE);

		settings.findViewById(R.id.setting_about).performClick();
		Activity about = startNext();
		assertTrue(shows(about, "当前版本：V1.0"));
		assertTrue(shows(about, "下载最新版本  V2.0"));
		about.findViewById(R.id.version_code_button).performClick();
		Intent download = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(backend.baseUrl() + "/download/wengweng.apk", download.getDataString());
	}

	/** The function settings, from the settings' 功能设置 row. */
	private Activity openFunctionSettings() throws Exception {
		openSettings().findViewById(R.id.setting_weng).performClick();
		return startNext();
	}

	@Test
	public void subscriptionIsDeletedFromTheList() throws Exception {
		Activity functions = openFunctionSettings();
		functions.findViewById(R.id.tv_live_management).performClick();
		Activity live = startNext();
		waitFor(() -> shows(live, "厦门") && shows(live, "东京"));

		ListView list = ((PullToRefreshListView) live.findViewById(R.id.live_management_xListView)).getRefreshableView();
		// The row is matched by its destination name, and only that row's delete icon is clicked;
		// the confirm dialog comes next.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.tv_mddname_live);
			if (name != null && "东京".equals(name.getText().toString())) {
				list.getChildAt(i).findViewById(R.id.iv_delete_live).performClick();
			}
		}
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> !shows(live, "东京"));
		assertTrue(shows(live, "厦门"));
		synchronized (store) {
			// Both subscriptions of user 10001 are checked in the store: the deleted one is gone
			// and the other is kept.
			assertFalse(store.subs.stream().anyMatch(b -> b.uid == 10001 && b.mddid == 10222));
			assertTrue(store.subs.stream().anyMatch(b -> b.uid == 10001 && b.mddid == 10132));
		}
	}

	@Test
	public void refreshWithoutANetworkEnds() throws Exception {
		Activity functions = openFunctionSettings();
		functions.findViewById(R.id.tv_live_management).performClick();
		LiveManagementActivity live = (LiveManagementActivity) startNext();
		waitFor(() -> shows(live, "厦门"));
		// With the network off, the refresh cannot reach the backend, yet the spinner must still
		// stop and the loaded row must stay.
		offline();
		PullToRefreshListView ptr = live.findViewById(R.id.live_management_xListView);
		pullDown(ptr);
		waitFor(() -> !ptr.isRefreshing());
		assertTrue(shows(live, "厦门"));
	}

	@Test
	public void changedPreferenceIsStoredWhereTheAppReadsIt() throws Exception {
		Activity functions = openFunctionSettings();
		functions.findViewById(R.id.tv_wengweng_management).performClick();
		Activity management = startNext();
		ListView list = management.findViewById(android.R.id.list);
		int row = -1;
		// Rows are searched by title over getCount, meaning all of the adapter's items and not
		// just the visible children.
		for (int i = 0; i < list.getCount(); i++) {
			if ("保存原图".equals(String.valueOf(((Preference) list.getItemAtPosition(i)).getTitle()))) {
				row = i;
			}
		}
		// The click flips 保存原图. When the settings are read back through a new LoginUserInfo,
		// save-origin is false and the untouched save-filter is still true.
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));

		LoginUserInfo read = new LoginUserInfo();
		read.loadUserInfo();
		assertFalse(read.mIsSaveOrigin);
		assertTrue(read.mIsSaveFilter);
	}

	@Test
	public void cacheIsCleared() throws Exception {
		Activity functions = openFunctionSettings();
		File wwcache = new File(Environment.getExternalStorageDirectory(), "WengWeng/wwcache");
		File publishList = new File(Environment.getExternalStorageDirectory(), "WengWeng/publishList");
		publishList.mkdirs();
		new FileOutputStream(new File(publishList, "queue")).close();
		// The cache directory must already hold files written while the app ran; otherwise the
		// clear below would prove nothing.
		assertTrue(wwcache.list().length > 0);

		functions.findViewById(R.id.tv_cache_clear).performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		// The negative button leaves the queue file in place.
		assertEquals(1, publishList.list().length);
		functions.findViewById(R.id.tv_cache_clear).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, wwcache.list().length);
		// Confirming empties both the cache directory and the publish queue directory, and both
		// directories still exist, since list() returns arrays.
		assertEquals(0, publishList.list().length);
	}
}
