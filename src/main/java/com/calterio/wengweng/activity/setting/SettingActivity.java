/*
 * Shows the settings menu and routes each row to its screen. The user's gender and signature,
 * taken from the launching intent, are passed on to the personal data screen. Logging out goes
 * through a confirmation dialog to the static doLogout, which any activity can call. It tears down
 * the session state and lands on the logged-out screen in a fresh task.
 */
package com.calterio.wengweng.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calterio.uniloginsdk.UniLogin;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.Html5Activity;
import com.calterio.wengweng.activity.SmsActivity;
import com.calterio.wengweng.activity.UnLoginActivity;
import com.calterio.wengweng.api.UpdatePushTokenAPI;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.common.push.PushUtils;
import com.calterio.wengweng.utils.ConfigUtility;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView ivLeftBack;
	private TextView tvCenterTitle;
	private TextView tvPerData;
	private TextView tvMyCollection;
	private TextView tvPartner;
	private TextView tvSetting;
	private TextView tvSupport;
	private TextView tvSuggestion;
	private TextView tvAbout;
	private TextView tvSearchFriend;
	private TextView tvRecommend;
	private Button btnLogOut;
	
	/**
	 * -1 when the launching intent carried no gender.
	 */
	private int mGender;
	private String mSign;
	
	/**
	 * A null context returns without launching anything.
	 */
	public static void launch(Context context,int mGender,String mSign) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context,SettingActivity.class);
		intent.putExtra("gender", mGender);
		intent.putExtra("sign", mSign);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		mGender = getIntent().getIntExtra("gender", -1);
		mSign = getIntent().getStringExtra("sign");
		initView();
	}
	
	private void initView() {
		ivLeftBack = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		ivLeftBack.setImageResource(R.drawable.btn_back_selector);
		ivLeftBack.setOnClickListener(this);
		
		tvCenterTitle = (TextView) findViewById(R.id.topbar_centertext);
		tvCenterTitle.setText("更多");
		
		tvPerData = (TextView) findViewById(R.id.setting_per_data);
		tvPerData.setText("个人资料");
		tvPerData.setOnClickListener(this);
		
		tvSearchFriend = (TextView) findViewById(R.id.setting_search_friend);
		tvSearchFriend.setText("查找好友");
		tvSearchFriend.setOnClickListener(this);
		
		tvMyCollection = (TextView) findViewById(R.id.setting_collection);
		tvMyCollection.setText("我的收藏");
		tvMyCollection.setOnClickListener(this);
		
		tvPartner = (TextView) findViewById(R.id.setting_partner);
		tvPartner.setText("结伴同行");
		tvPartner.setOnClickListener(this);
		
		tvSetting = (TextView) findViewById(R.id.setting_weng);
		tvSetting.setText("功能设置");
		tvSetting.setOnClickListener(this);
		
		tvSupport = (TextView) findViewById(R.id.setting_support);
		tvSupport.setText("支持嗡嗡");
		tvSupport.setOnClickListener(this);
		
		tvSuggestion = (TextView) findViewById(R.id.setting_suggestion);
		tvSuggestion.setText("给点建议");
		tvSuggestion.setOnClickListener(this);
		
		tvAbout = (TextView) findViewById(R.id.setting_about);
		tvAbout.setText("关于嗡嗡");
		tvAbout.setOnClickListener(this);
		
		tvRecommend = (TextView) findViewById(R.id.setting_recommend);
		tvRecommend.setText("应用推荐");
		tvRecommend.setOnClickListener(this);
		// The recommend row is wired to a listener but hidden, so it cannot be tapped.
		tvRecommend.setVisibility(View.GONE);
		
		btnLogOut = (Button) findViewById(R.id.setting_logout);
		btnLogOut.setText("退出登录");
		btnLogOut.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_leftbutton_image:
			finish();
			break;
		case R.id.setting_per_data:
			// Passes the values held now; onActivityResult replaces them when a matching result
			// returns.
			PersonDataActivity.launch(this, mGender, mSign);
			break;
		case R.id.setting_search_friend:
			// The two strings reach SearchFriendFragment as its sort and uid arguments.
			SearchFriendActivity.launch(this, "get_focus","0");
			break;
		case R.id.setting_collection:
			MyCollectionActivity.launch(this);
			break;
		case R.id.setting_partner:
			String title = "结伴同行";
			String url = "http://m.travelapp.example/mate/v4/";
			Html5Activity.launch(SettingActivity.this, title, url, false, "", "", "");
			break;
		case R.id.setting_weng:
			WengSettingActivity.launch(this);
			break;
		case R.id.setting_support:
			//支持嗡嗡
			try {
				// With no app able to handle the market URI, startActivity throws and the catch
				// shows a toast instead.
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.calterio.wengweng"));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "请您先安装google play", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.setting_suggestion:
			//给点建议
			SmsActivity.launch(this, "11012698", "嗡帮助机器人");
			break;
		case R.id.setting_about:
			AboutWengwengActivity.launch(this);
			break;
		case R.id.setting_logout:
			//退出登录
			new AlertDialog.Builder(this)
			.setMessage("确定退出登录？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doLogout(SettingActivity.this);
				}
			})
			.setNegativeButton("取消", null)
			.create()
			.show();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Static so that any activity can force a logout. It clears the stored user info, the login
	 * SDK session and the config, and sends empty push token values. It then starts the logged-out
	 * screen, cancels notifications, removes cookies, stops push work and cancels pending HTTP and
	 * upload tasks. Finally it finishes the calling activity.
	 */
	public static void doLogout(Activity activity) {
		WengApplication.getInstance().LOGIN_USER_INFO.clearUserInfo();
		UniLogin.Logout();
		new UpdatePushTokenAPI("", "").request();
		ConfigUtility.clear();
		
		Intent i = new Intent();
		i.setClass(activity, UnLoginActivity.class);
		// CLEAR_TASK takes effect only together with NEW_TASK. Together they drop every activity
		// in the current task, so Back cannot return to logged-in screens.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.putExtra("needLoc", true);
		activity.startActivity(i);
		NotificationManager notificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		// The sync manager must exist before CookieManager is used on older Android versions.
		CookieSyncManager.createInstance(activity.getApplicationContext());
		CookieManager.getInstance().removeAllCookie();
		
		ConfigUtility.setFisrtStart(false);
		PushUtils.stopWork();
		
		WengApplication.getInstance().WengHttpProvider.cancelAllTask();
		WengApplication.getInstance().WengHttpUploadProvider.cancelAllTask();
		// The calling activity is finished explicitly, even though CLEAR_TASK already clears its
		// task.
		activity.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply with request code 1010 updates the fields. data is read without a
		// null check.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1010:
				mGender = data.getIntExtra("gender", -1);
				mSign = data.getStringExtra("sign");
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(SettingActivity.class.getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SettingActivity.class.getName());
		MobclickAgent.onPause(this);
	}

}
