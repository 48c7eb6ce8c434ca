/*
 * Handles sign-in in three ways: email login, registration with a nickname, or Sina Weibo
 * authorization through ShareSDK followed by an auth_login post. Every path builds an HttpDataTask
 * with newTask and lets CommonAuth fill in the credentials. It then registers this activity as the
 * observer for the task's index and sends the task through the shared HTTP provider. The
 * DataObserver callbacks show or hide progress and parse the reply. A reply with status 1 and a
 * data object becomes the logged-in account; any other reply shows the server's info text.
 */
package com.calterio.wengweng.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.calterio.uniloginsdk.model.UniLoginAccountModelItem;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.api.UpdateUserTokenAPI;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.common.LoginUserInfo;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.common.push.PushUtils;
import com.calterio.wengweng.utils.UmengEventUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

/**
 * 登录 / 注册 / 新浪微博登录。成功后保存登录用户并回到打开登录的界面；从未登录首页打开时进入首页。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, DataObserver.DataRequestObserver,
		PlatformActionListener {

	/**
	 * Intent extra keys: launch() writes both and onCreate reads them once.
	 */
	private static final String INTENT_PARAM_REGISTER = "intent_param_register";
	private static final String INTENT_PARAM_TO_MAIN = "intent_param_to_main";

	/** 第三方登录的来源类型和应用key (auth_login 的 type / app_key) */
	private static final int SOURCE_TYPE_SINA_WEIBO = 1;
	/**
	 * Sent as the app_key of auth_login, together with the Weibo user id and access token.
	 */
	private static final String SINA_WEIBO_APP_KEY = "YOUR_SINA_WEIBO_APP_KEY";

	private ImageView ivLeftBack;
	private TextView tvCenterTitle;
	private TextView tvRightText;
	private EditText etName;
	private EditText etEmail;
	private EditText etPassword;
	private Button btnSubmit;
	private TextView tvWeibo;

	/**
	 * The current mode; setMode keeps the title, the toggle text, the button text and the name
	 * field in step with it.
	 */
	private boolean isRegister;
	private boolean isToMain;
	/**
	 * Email of the pending form request, saved as the last login email on success. It is null for
	 * Weibo logins.
	 */
	private String mEmail;

	public static void launch(Context context) {
		launch(context, false, false);
	}

	/**
	 * register 打开注册；toMain 登录后进入首页(未登录首页使用)
	 */
	public static void launch(Context context, boolean register, boolean toMain) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra(INTENT_PARAM_REGISTER, register);
		intent.putExtra(INTENT_PARAM_TO_MAIN, toMain);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		isRegister = getIntent().getBooleanExtra(INTENT_PARAM_REGISTER, false);
		isToMain = getIntent().getBooleanExtra(INTENT_PARAM_TO_MAIN, false);

		ivLeftBack = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		ivLeftBack.setImageResource(R.drawable.btn_back_selector);
		ivLeftBack.setOnClickListener(this);
		tvCenterTitle = (TextView) findViewById(R.id.topbar_centertext);
		tvRightText = (TextView) findViewById(R.id.topbar_rightbutton_text);
		tvRightText.setOnClickListener(this);

		etName = (EditText) findViewById(R.id.login_name_edit);
		etEmail = (EditText) findViewById(R.id.login_email_edit);
		etPassword = (EditText) findViewById(R.id.login_password_edit);
		btnSubmit = (Button) findViewById(R.id.login_submit_button);
		btnSubmit.setOnClickListener(this);
		tvWeibo = (TextView) findViewById(R.id.login_weibo_text);
		tvWeibo.setOnClickListener(this);

		// 上次登录的邮箱
		etEmail.setText(WengApplication.getInstance().LOGIN_USER_INFO.mEmail);
		setMode(isRegister);
	}

	/**
	 * 切换登录 / 注册
	 */
	private void setMode(boolean register) {
		isRegister = register;
		tvCenterTitle.setText(register ? "注册" : "登录");
		tvRightText.setText(register ? "登录" : "注册");
		btnSubmit.setText(register ? "注册" : "登录");
		etName.setVisibility(register ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_leftbutton_image:
			finish();
			break;
		case R.id.topbar_rightbutton_text:
			// The analytics event fires only when switching to register, not when switching back
			// to login.
			setMode(!isRegister);
			if (isRegister) {
				UmengEventUtils.clickRegister(this);
			}
			break;
		case R.id.login_submit_button:
			submit();
			break;
		case R.id.login_weibo_text:
			Platform platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			platform.setPlatformActionListener(this);
			// Progress is shown before authorization and hidden by onError, onCancel or the
			// callbacks of the later auth_login request. showUser(null) asks for the authorized
			// user's own profile and reports back on a worker thread.
			showProgress();
			platform.showUser(null);
			break;
		default:
			break;
		}
	}

	private void submit() {
		String name = etName.getText().toString().trim();
		String email = etEmail.getText().toString().trim();
		// The password is not trimmed, so leading or trailing spaces are part of it; name and
		// email are trimmed.
		String pwd = etPassword.getText().toString();
		// The name is required only in register mode, the only mode where its field is visible.
		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(pwd) || (isRegister && TextUtils.isEmpty(name))) {
			Toast.makeText(this, isRegister ? "请填写昵称、邮箱和密码" : "请填写邮箱和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		mEmail = email;
		if (isRegister) {
			HttpDataTask task = newTask("register");
			CommonAuth.register(task, name, email, pwd);
			request(task);
		} else {
			HttpDataTask task = newTask("login");
			CommonAuth.genLogin(task, email, pwd);
			request(task);
		}
	}

	/**
	 * All three actions post to the same endpoint with httpMethod 1. The "t" parameter selects the
	 * action, and identify carries the same name.
	 */
	private HttpDataTask newTask(String t) {
		HttpDataTask task = new HttpDataTask();
		task.canceler = this;
		task.httpMethod = 1;
		task.params = new HashMap<String, String>();
		task.params.put("t", t);
		task.identify = t;
		task.requestUrl = "https://m.travelapp.example/ww5/post.php";
		return task;
	}

	private void request(HttpDataTask task) {
		// The observer is registered before sending, so the callbacks for this task index have a
		// receiver.
		DataObserver.getInstance().addRequestObserver(this, task.index);
		WengApplication.getInstance().WengHttpProvider.request(task);
	}

	/**
	 * 第三方授权完成(工作线程)，回到主线程用授权的账号登录
	 */
	@Override
	public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clears any email left from an earlier form attempt, so a Weibo login does not
				// overwrite the saved login email.
				mEmail = null;
				HttpDataTask task = newTask("auth_login");
				// The platform's local store holds the user id and token of the authorization that
				// just completed.
				CommonAuth.authLogin(task, platform.getDb().getUserId(), SINA_WEIBO_APP_KEY, platform.getDb().getToken(),
						SOURCE_TYPE_SINA_WEIBO);
				request(task);
			}
		});
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgress();
				Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onCancel(Platform platform, int action) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgress();
			}
		});
	}

	@Override
	public void onRequestAdded(DataTask dataTask) {
	}

	@Override
	public void onRequestStart(DataTask dataTask) {
		showProgress();
	}

	@Override
	public void onRequestSuccess(DataTask dataTask) {
		hideProgress();
		// Decoded with the platform's default charset.
		String response = new String(((HttpDataTask) dataTask).data);
		try {
			JSONObject json = new JSONObject(response);
			// Both conditions must hold. For example, a reply with status 0 shows its info text
			// and leaves the form open.
			if (json.optInt("status") != 1 || json.optJSONObject("data") == null) {
				Toast.makeText(this, json.optString("info"), Toast.LENGTH_SHORT).show();
				return;
			}
			// data was already checked to be non-null, so a JSONException here can only come from
			// unparsable response text.
			onLoginSuccess(new UniLoginAccountModelItem(json.getJSONObject("data")));
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRequestFailed(DataTask dataTask) {
		hideProgress();
		Toast.makeText(this, "网络访问失败,请重试!", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequestCanceled(DataTask dataTask) {
		hideProgress();
	}

	/**
	 * 保存登录用户，更新token，回到打开登录的界面
	 */
	private void onLoginSuccess(UniLoginAccountModelItem accountModelItem) {
		LoginUserInfo userInfo = WengApplication.getInstance().LOGIN_USER_INFO;
		// Registers the account in the shared LoginUserInfo and persists it before the token
		// update and push start.
		userInfo.registerUserInfo(accountModelItem);
		userInfo.saveLoginInfo(userInfo);
		// Only form logins set the email; a Weibo login leaves the stored email unchanged.
		if (!TextUtils.isEmpty(mEmail)) {
			userInfo.setLoginEmail(mEmail);
		}
		new UpdateUserTokenAPI().request();
		// 退出登录时停止了推送
		PushUtils.startWork();

		if (isToMain) {
			Intent intent = new Intent(this, MainActivity.class);
			// NEW_TASK together with CLEAR_TASK removes the unlogged landing screens, so Back from
			// MainActivity leaves the app.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		// Without isToMain the activity simply closes and returns to the screen that opened it.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(LoginActivity.class.getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(LoginActivity.class.getName());
		MobclickAgent.onPause(this);
	}
}
