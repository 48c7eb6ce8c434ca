/*
 * Robolectric tests of the login screen, reached from UnLoginActivity's buttons and run against
 * the seeded backend set up by AppHarness. Each test fills the form fields and clicks submit or
 * the Weibo entry. It then polls until the screen finishes or a toast appears, and checks both the
 * session saved in the app and the user records in the backend store.
 */
package com.calterio.wengweng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.common.LoginUserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

/** Log-in, register and third-party log-in, from the logged-out landing. */
public class LoginActivityTest extends AppHarness {

	@Test
	public void logInWithTheRightPasswordOpensTheHome() throws Exception {
		Activity login = fromLanding(R.id.unlogin_login_button);
		submit(login, null, "lin@example.com", "lin123456");
		// Finishing marks a successful log-in; the assertions that follow read what it saved.
		waitFor(login::isFinishing);

		Intent home = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// A fresh LoginUserInfo reads the persisted session back, which shows it was saved and not
		// only held in memory.
		LoginUserInfo saved = new LoginUserInfo();
		assertTrue(saved.loadUserInfo());
		assertEquals("10001", saved.mUid);
		assertEquals("林小鹿", saved.mUname);
		assertEquals("lin@example.com", saved.mEmail);
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		Activity login = fromLanding(R.id.unlogin_login_button);
		submit(login, null, "lin@example.com", "lin654321");
		waitFor(() -> "邮箱或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		// A refused log-in leaves the screen open and no session behind.
		assertFalse(login.isFinishing());
		assertFalse(WengApplication.getInstance().LOGIN_USER_INFO.isLogin());
	}

	@Test
	public void registerMakesANewUserAndLogsIn() throws Exception {
		Activity login = fromLanding(R.id.unlogin_register_button);
		submit(login, "小雨", "yu@example.com", "yu123456");
		waitFor(login::isFinishing);

		Store.User u;
		// Holds the store's monitor while reading, as every store read in these tests does.
		synchronized (store) {
			u = store.userByEmail("yu@example.com");
		}
		assertEquals("小雨", u.uname);
		// The session the app saved must carry the uid and the token that the backend issued for
		// the new user.
		assertEquals(String.valueOf(u.uid), WengApplication.getInstance().LOGIN_USER_INFO.mUid);
		assertEquals(u.token, WengApplication.getInstance().LOGIN_USER_INFO.mAccessToken);
	}

	@Test
	public void thirdPartyLogInBindsTheWeiboAccount() throws Exception {
		Activity login = fromLanding(R.id.unlogin_login_button);
		login.findViewById(R.id.login_weibo_text).performClick();
		waitFor(login::isFinishing);

		// The Weibo user id that ShareSDK recorded for the account is what the backend must have
		// bound to a user.
		String weiboId = ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), SinaWeibo.NAME).getDb().getUserId();
		synchronized (store) {
			// The backend records the source as the prefix "1:" plus that id. get() fails the test
			// with NoSuchElementException if no user was bound.
			Store.User u = store.users.stream().filter(x -> x.source.equals("1:" + weiboId)).findFirst().get();
			assertEquals(String.valueOf(u.uid), WengApplication.getInstance().LOGIN_USER_INFO.mUid);
		}
		assertTrue(WengApplication.getInstance().LOGIN_USER_INFO.isLogin());
	}

	/** The landing the app opens after a log-out, then its log-in or register button. */
	private Activity fromLanding(int button) throws Exception {
		Activity landing = start(UnLoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UnLoginActivity.class));
		landing.findViewById(button).performClick();
		return startNext();
	}

	private static void submit(Activity login, String name, String email, String password) {
		// The name field is filled only for registration; null leaves it untouched.
		if (name != null) {
			((EditText) login.findViewById(R.id.login_name_edit)).setText(name);
		}
		((EditText) login.findViewById(R.id.login_email_edit)).setText(email);
		((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
		login.findViewById(R.id.login_submit_button).performClick();
	}
}
