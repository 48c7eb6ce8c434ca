/*
 * Screen with only a top bar. The back image gets the back selector drawable and finishes the
 * activity on click, and the title is set from a literal. onResume and onPause report sessions to
 * MobclickAgent. launch starts the screen from any Activity with no extras.
 */
package com.calterio.wengweng.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterio.wengweng.R;
import com.calterio.wengweng.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 地图管理(功能设置里该行已隐藏)：没有可设置的项目，只有标题栏。
 */
public class MapManagementActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivLeftBack;
	private TextView tvCenterTitle;

	/**
	 * 启动Activity
	 * @param activity
	 */
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, MapManagementActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_management);
		ivLeftBack = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		ivLeftBack.setImageResource(R.drawable.btn_back_selector);
		ivLeftBack.setOnClickListener(this);
		tvCenterTitle = (TextView) findViewById(R.id.topbar_centertext);
		tvCenterTitle.setText("地图管理");
	}

	@Override
	public void onClick(View v) {
		// Only the back image has this listener, so any other id falls to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.topbar_leftbutton_image:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
