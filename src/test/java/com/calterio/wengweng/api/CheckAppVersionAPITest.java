/*
 * Checks how the start-up version check reacts to the backend's version record. backendVersion
 * writes that record into the store, and setWifi picks the network type, with wifi set before each
 * test. checked reads the upload provider's private task map by reflection to tell when the
 * check's request has finished, so a test can then assert that no dialog appeared.
 */
package com.calterio.wengweng.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.WengApplication;
import com.fo.export.dataprovider.httpdataprovider.HttpDataProvider;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Map;

/** The version check MainActivity makes at its start (get_lastest_version); the app's version code is 1. */
public class CheckAppVersionAPITest extends AppHarness {

	@Before
	public void onWifi() {
		setWifi(true);
	}

	private static void setWifi(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the network type differs between the two states; the network is connected in both.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	private void backendVersion(long id, int force) {
		synchronized (store) {
			store.version.id = id;
			// The version and the message both come from the id: id 2 gives v "2.0" and msg "新版本
			// 2.0", which is the dialog text the first test expects.
			store.version.v = id + ".0";
			store.version.msg = "新版本 " + id + ".0";
			store.version.force = force;
		}
	}

	/** True once the version check has had its answer (its task has left the provider). */
	@SuppressWarnings("unchecked")
	private static boolean checked() {
		try {
			Field f = HttpDataProvider.class.getDeclaredField("mTasks");
			f.setAccessible(true);
			// The provider's tasks may change while the map is read, so it is iterated under the
			// map's own monitor.
			Map<HttpDataTask, ?> tasks = (Map<HttpDataTask, ?>) f.get(WengApplication.getInstance().WengHttpUploadProvider);
			synchronized (tasks) {
				// The version check's task is the one whose canceler is a CheckAppVersionAPI.
				return tasks.keySet().stream().noneMatch(t -> t.canceler instanceof CheckAppVersionAPI);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void newerVersionBringsTheUpdateDialog() throws Exception {
		backendVersion(2, 0);
		Activity main = startApp();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本 2.0", shadowOf(dialog).getMessage().toString());
		// A non-forced update can be cancelled, and its positive button opens the download.
		assertTrue(shadowOf(dialog).isCancelable());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(backend.baseUrl() + "/download/wengweng.apk", open.getDataString());
	}

	@Test
	public void sameVersionBringsNoDialog() throws Exception {
		startApp();
		waitFor(CheckAppVersionAPITest::checked);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(WengApplication.getInstance().HAS_NEW_VERSION);
	}

	@Test
	public void forcedUpdateCannotBeDismissedAndMobileDataAsksNothing() throws Exception {
		backendVersion(3, 1);
		Activity main = startApp();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		// A forced update, force 1, offers no way out: the dialog cannot be cancelled and its
		// negative button is hidden.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

		// Resetting the shadow clears the old dialog, so getLatestAlertDialog returns null unless
		// the new check shows one.
		ShadowAlertDialog.reset();
		setWifi(false);
		new CheckAppVersionAPI(main).request();
		waitFor(CheckAppVersionAPITest::checked);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
