/*
 * Shows the about screen: a top bar with a back button, the current app version, and a button
 * whose label and action depend on the application-wide new-version flag. When an update is
 * flagged, the button opens the update URL in an external viewer. Otherwise it only says this is
 * the latest version. The about_mafengwo view opens a fixed web page, and analytics page tracking
 * is paired across onResume and onPause.
 */
package com.calterio.wengweng.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fo.export.foConst;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于嗡嗡界面
 * 
 */
public class AboutWengwengActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvCenterTitle;
	private ImageView ivLeftBack;

	private View mMafengwoView;

	private TextView mVersion;
	private Button mButton;

	/**
	 * Starts this screen with no extras; everything it shows comes from the application instance
	 * and the constants it reads.
	 */
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, AboutWengwengActivity.class);
		activity.startActivity(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weng_about);
		// initView must run first, because both branches below write to mVersion and mButton,
		// which it looks up.
		initView();
		// Only this branch gives the button a click listener; in the else branch, tapping the
		// button does nothing.
		if(WengApplication.getInstance().HAS_NEW_VERSION) {
			mVersion.setText("当前版本：V"+ foConst.VERSION_NAME);
			mButton.setText("下载最新版本  V" + WengApplication.getInstance().NEW_VERSION_NAME);
			mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The URL is read when the button is tapped, not when the screen is created,
					// so it uses whatever value the application holds at that moment.
					Uri uri = Uri.parse(WengApplication.getInstance().NEW_VERSION_URL);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
		} else {
			mVersion.setText("当前版本：V" + foConst.VERSION_NAME);
			mButton.setText("你正在使用最新版");
		}
	}

	private void initView() {
		//  title
		tvCenterTitle = (TextView) findViewById(R.id.topbar_centertext);
		tvCenterTitle.setText("关于嗡嗡");

		ivLeftBack = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		ivLeftBack.setImageResource(R.drawable.btn_back_selector);
		ivLeftBack.setOnClickListener(this);

		mMafengwoView = findViewById(R.id.about_mafengwo);
		mMafengwoView.setOnClickListener(this);

		mVersion = (TextView)findViewById(R.id.version_name);
		mButton = (Button)findViewById(R.id.version_code_button);
	}

	@Override
	public void onClick(View v) {
		// The back image and the about_mafengwo view share this listener and are told apart by
		// view id.
		switch(v.getId()) {
			case R.id.topbar_leftbutton_image:
				finish();
				break;
			case R.id.about_mafengwo: {
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.company.example/")));
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start here and page end in onPause bracket each visible period, keyed by the class
		// name.
		MobclickAgent.onPageStart(AboutWengwengActivity.class.getName());
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(AboutWengwengActivity.class.getName());
		MobclickAgent.onPause(this);
	}
}
