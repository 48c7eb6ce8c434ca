/*
 * Host screen with a top bar and one WengwengManagementFragment. The back image finishes the
 * activity, and the title is a literal. onResume and onPause report sessions to MobclickAgent.
 * launch starts the screen from any Activity with no extras.
 */
package com.calterio.wengweng.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterio.wengweng.R;
import com.calterio.wengweng.base.BaseFragmentActivity;
import com.calterio.wengweng.fragment.WengwengManagementFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 嗡嗡管理：保存原图 / 保存特效图的设置(WengwengManagementFragment)。
 */
public class WengwengManagementActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ImageView ivLeftBack;
	private TextView tvCenterTitle;

	/**
	 * 启动Activity
	 * @param activity
	 */
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, WengwengManagementActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wengweng_management);
		ivLeftBack = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		ivLeftBack.setImageResource(R.drawable.btn_back_selector);
		ivLeftBack.setOnClickListener(this);
		tvCenterTitle = (TextView) findViewById(R.id.topbar_centertext);
		tvCenterTitle.setText("嗡嗡管理");
		// The fragment is placed only on first creation. After recreation the FragmentManager
		// restores it, and a new replace would discard the restored fragment and its state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.wengweng_management_container, new WengwengManagementFragment()).commit();
		}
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
