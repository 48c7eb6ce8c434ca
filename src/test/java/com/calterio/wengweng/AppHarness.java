/*
 * Robolectric base class for the app tests. Before each test it drops leftover static fragments,
 * starts the in-process backend and points the app at it through a system property; after each
 * test it stops the backend. Helpers drive the app as a user would: they launch from the launcher
 * intent, follow the intents the app starts, and sign in by writing a saved session. Other helpers
 * pump the main looper, poll for conditions, simulate pull-to-refresh and read the visible texts.
 */
package com.calterio.wengweng;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calterio.wengweng.activity.UnLoginActivity;
import com.calterio.wengweng.common.LoginUserInfo;
import com.calterio.wengweng.fragment.MineFragment;
import com.calterio.wengweng.fragment.TrendFragment;
import com.calterio.wengweng.fragment.WorldFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;

/**
 * Every app test starts the app as the start command does: the backend replacement on 127.0.0.1,
 * the app pointed at it through wengweng.backend, the launcher activity from its launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	/**
	 * Recreated for every test. store is the backend's data, which tests read to check what
	 * requests changed.
	 */
	protected BackendServer backend;
	protected Store store;

	@Before
	public void startBackend() throws Exception {
		// Runs before anything starts, so the new test's MainActivity never reuses fragments from
		// the previous test.
		freshProcess();
		backend = BackendServer.start(0);
		store = backend.store();
		// Must be set before the app makes any request; offline() overrides it later within a
		// test.
		System.setProperty("wengweng.backend", backend.baseUrl());
	}

	/**
	 * Robolectric keeps the app's statics from test to test, while each test is a new start of the
	 * app: the shared tab fragments of an earlier test's MainActivity are let go, as a new process
	 * would have none.
	 */
	private static void freshProcess() throws Exception {
		TrendFragment.destoryFragment();
		WorldFragment.destoryFragment();
		// MineFragment's static mFragment is reset to null through reflection instead.
		Field mine = MineFragment.class.getDeclaredField("mFragment");
		mine.setAccessible(true);
		mine.set(null, null);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Logs the seeded user in as a saved session, the way LoginActivity leaves it. */
	protected void signIn(String email) {
		Store.User u = store.userByEmail(email);
		LoginUserInfo info = new LoginUserInfo();
		info.mUid = String.valueOf(u.uid);
		info.mUname = u.uname;
		info.mUlogo = u.ulogo;
		info.mUgender = u.ugender;
		info.mAccessToken = u.token;
		info.mTokenSecret = u.secret;
		// Writes into the application's live session object, so call this before startApp or
		// before opening a screen that should see a logged-in user.
		LoginUserInfo login = WengApplication.getInstance().LOGIN_USER_INFO;
		login.saveLoginInfo(info);
		login.setLoginEmail(email);
	}

	/**
	 * The app as a user reaches its home: from the launcher intent, and on a first start with nobody
	 * logged in on through the landing's 随便看看.
	 */
	protected Activity startApp() throws Exception {
		Activity first = launch();
		// Only the landing needs the browse tap; any other first screen is already the home.
		return first instanceof UnLoginActivity ? browse(first) : first;
	}

	/** 随便看看 on the landing: the home it opens. */
	protected Activity browse(Activity landing) throws Exception {
		landing.findViewById(R.id.unlogin_browse_text).performClick();
		return startNext();
	}

	/** The first screen, from the launcher intent, run until it has loaded. */
	protected Activity launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		String name = found.get(0).activityInfo.name;
		// The explicit component makes the intent name exactly the activity it resolved to.
		launcher.setClassName(RuntimeEnvironment.getApplication(), name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
		Activity first = start(cls, launcher);
		// a launcher that hands on (the landing of a first start) has finished
		return first.isFinishing() ? startNext() : first;
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and visible;
		// idle() then runs the main-thread work those steps posted.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return c.get();
	}

	/** Starts the activity that the app last asked for, as Android would. */
	protected Activity startNext() throws Exception {
		// Takes the next recorded start from the application's shadow, which removes it, so each
		// intent is launched only once.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) {
			// fail throws, so a null intent never reaches getComponent.
			fail("no activity was started");
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return start(cls, next);
	}

	protected static void idle() {
		// Runs the main-thread tasks that are due now; tasks posted with a delay stay queued until
		// the looper's clock passes them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while the backend answers, until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		// The deadline uses real time, not the looper's clock, because backend replies arrive over
		// real sockets. Each pass idles, checks and sleeps 20 ms, which gives about 500 passes in
		// 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and keeps polling until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out");
	}

	/** Points the app at a closed local port, so that each request fails as without a network. */
	protected static void offline() throws IOException {
		// Port 0 gets a free port from the OS. Once the socket is closed nothing listens on that
		// port, so the app's connections are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("wengweng.backend", "http://127.0.0.1:" + closed.getLocalPort());
	}

	/** Drags the list down from its top and lets go, as a user pulls to refresh. */
	protected static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		// The drag runs from y 50 to 1200, 1150 px in all, in small first steps and then large
		// jumps.
		int[] ys = { 50, 70, 80, 400, 1200 };
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int y : ys) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, ys[4], 0));
	}

	/** The texts of the shown TextViews under the view, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not VISIBLE prunes its whole subtree, children included.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews are skipped; EditTexts and Buttons count too, since they are TextViews.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	protected static boolean shows(Activity a, String text) {
		// Matches substrings over the visible texts of this window's decor view only; dialogs live
		// in their own windows and are not searched.
		for (String t : texts(a.getWindow().getDecorView())) {
			if (t.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
