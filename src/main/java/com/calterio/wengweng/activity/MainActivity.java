/*
 * Hosts the four bottom tabs as fragments in one container and switches between them by hiding and
 * showing. Each tab's fragment is therefore created once and keeps its state while hidden. The
 * selected tab comes from the saved CurrentBottomState on recreation, or from the intent on a
 * fresh start and in onNewIntent. showTab is the single switching point: it checks login, changes
 * visibility in one transaction, and records the index in CurrentBottomState, which also restyles
 * the bottom buttons. TipsOfNewMessage pushes unread counts into the message badge through
 * DisplayMessageButtonTips.
 */
package com.calterio.wengweng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.publish.CameraActivity;
import com.calterio.wengweng.api.CheckAppVersionAPI;
import com.calterio.wengweng.api.UpdateUserTokenAPI;
import com.calterio.wengweng.base.BaseFragmentActivity;
import com.calterio.wengweng.base.CurrentBottomState;
import com.calterio.wengweng.base.FragmentNameList;
import com.calterio.wengweng.common.LoginUserInfo;
import com.calterio.wengweng.fragment.MessageFragment;
import com.calterio.wengweng.fragment.MineFragment;
import com.calterio.wengweng.fragment.TrendFragment;
import com.calterio.wengweng.fragment.WorldFragment;
import com.calterio.wengweng.model.tips.TipsOfNewMessage;
import com.calterio.wengweng.utils.UmengEventUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页：底部四个标签(动态、世界、消息、我)和拍照按钮。
 * Extra "current_item" (FragmentNameList *_STATUS) picks the tab; the action MineFragment's class
 * name (after a cover change) picks the mine tab. Message and mine need a logged-in user.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener,
		TipsOfNewMessage.MainActivityMessageButtonListener {

	/**
	 * Fragment tags, in the order of the FragmentNameList *_STATUS indices.
	 */
	private static final String[] TAGS = new String[] { FragmentNameList.TREND, FragmentNameList.WORLD,
			FragmentNameList.MESSAGE, FragmentNameList.MINE };

	private FragmentManager mFrgm;
	private ImageView ivTrend, ivWorld, ivCamera, ivMessage, ivMine;
	private TextView tvMessageNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A first start with nobody logged in opens the landing instead.
		LoginUserInfo user = WengApplication.getInstance().LOGIN_USER_INFO;
		// Returns before setContentView, so none of the views below exist in this case.
		if (!user.isLogin() && user.mIsFirstStart) {
			startActivity(new Intent(this, UnLoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		mFrgm = getSupportFragmentManager();

		ivTrend = (ImageView) findViewById(R.id.main_bottom_trend);
		ivWorld = (ImageView) findViewById(R.id.main_bottom_world);
		ivCamera = (ImageView) findViewById(R.id.main_bottom_camera);
		ivMessage = (ImageView) findViewById(R.id.main_bottom_message);
		ivMine = (ImageView) findViewById(R.id.main_bottom_mine);
		tvMessageNum = (TextView) findViewById(R.id.main_bottom_message_num);
		ivTrend.setOnClickListener(this);
		ivWorld.setOnClickListener(this);
		ivCamera.setOnClickListener(this);
		ivMessage.setOnClickListener(this);
		ivMine.setOnClickListener(this);

		// Registers this activity to receive the unread counts shown on the badge.
		TipsOfNewMessage.getInstance().setmMainActivityMessageButtonListener(this);

		// A restored activity keeps its tab; a new one starts on the tab the intent asks for.
		int index = savedInstanceState != null ? CurrentBottomState.index : getTabIndex(getIntent(), FragmentNameList.TREND_STATUS);
		if (!showTab(index)) {
			// Example: the intent asks for the message tab while logged out. showTab opens login
			// and returns false, and the trend tab is shown underneath.
			showTab(FragmentNameList.TREND_STATUS);
		}

		// The version check runs on every creation; the token update runs only for a logged-in
		// user.
		new CheckAppVersionAPI(this).request();
		if (WengApplication.getInstance().LOGIN_USER_INFO.isLogin()) {
			new UpdateUserTokenAPI().request();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent. When the intent names
		// no tab, the current tab stays selected.
		setIntent(intent);
		showTab(getTabIndex(intent, CurrentBottomState.index));
	}

	/**
	 * The tab an intent asks for, or defIndex when it names none.
	 */
	private int getTabIndex(Intent intent, int defIndex) {
		if (intent == null) {
			return defIndex;
		}
		// Checked in order: the action, then shortClassName, then current_item.
		if (MineFragment.class.getName().equals(intent.getAction())) {
			return FragmentNameList.MINE_STATUS;
		}
		// The short class name that an app link to the message tab hands on ("mhe").
		String shortClassName = intent.getStringExtra("shortClassName");
		if ("mhe".equals(shortClassName)) {
			return FragmentNameList.MESSAGE_STATUS;
		}
		int index = intent.getIntExtra("current_item", defIndex);
		// An out-of-range value, for example current_item 7, falls back to defIndex, so an intent
		// can never push TAGS[index] out of bounds.
		if (index < FragmentNameList.TREND_STATUS || index > FragmentNameList.MINE_STATUS) {
			return defIndex;
		}
		return index;
	}

	/**
	 * Shows the tab and hides the others. A tab that needs a user opens the login screen instead
	 * when nobody is logged in, and returns false.
	 */
	private boolean showTab(int index) {
		if ((index == FragmentNameList.MESSAGE_STATUS || index == FragmentNameList.MINE_STATUS)
				&& !WengApplication.getInstance().LOGIN_USER_INFO.isLogin()) {
			LoginActivity.launch(this);
			return false;
		}
		FragmentTransaction ft = mFrgm.beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			Fragment f = mFrgm.findFragmentByTag(TAGS[i]);
			// Only visible fragments other than the target are hidden.
			if (i != index && f != null && !f.isHidden()) {
				ft.hide(f);
			}
		}
		Fragment fragment = mFrgm.findFragmentByTag(TAGS[index]);
		if (fragment == null) {
			// The first visit adds a new fragment under its tag; later visits find it by that tag
			// and show it.
			ft.add(R.id.main_fragment_container, newTabFragment(index), TAGS[index]);
		} else {
			ft.show(fragment);
		}
		// Allowing state loss lets a switch happen even after the state has been saved, for
		// example from onNewIntent. Such a switch may not survive restoration.
		ft.commitAllowingStateLoss();

		// Static, so it outlives this activity instance and is read back in onCreate when state is
		// restored.
		CurrentBottomState.index = index;
		CurrentBottomState.changeBottomButtonsState(this, index);
		return true;
	}

	private Fragment newTabFragment(int index) {
		switch (index) {
		case FragmentNameList.WORLD_STATUS:
			return WorldFragment.getInstance();
		case FragmentNameList.MESSAGE_STATUS:
			return MessageFragment.newInstance();
		case FragmentNameList.MINE_STATUS:
			return MineFragment.getInstance();
		default:
			return TrendFragment.getInstance();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_bottom_trend:
			showTab(FragmentNameList.TREND_STATUS);
			UmengEventUtils.clickTrend(this);
			break;
		case R.id.main_bottom_world:
			showTab(FragmentNameList.WORLD_STATUS);
			UmengEventUtils.clickWorld(this);
			break;
		case R.id.main_bottom_message:
			showTab(FragmentNameList.MESSAGE_STATUS);
			UmengEventUtils.clickMessage(this);
			break;
		case R.id.main_bottom_mine:
			showTab(FragmentNameList.MINE_STATUS);
			UmengEventUtils.clickMine(this);
			break;
		case R.id.main_bottom_camera:
			// 发布需要登录
			if (WengApplication.getInstance().LOGIN_USER_INFO.isLogin()) {
				CameraActivity.launch(this);
				UmengEventUtils.visitCamera(this);
			} else {
				// A logged-out user gets the login screen instead of the camera; the analytics
				// event fires only on the camera path.
				LoginActivity.launch(this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 消息标签上的新消息数
	 */
	@Override
	public void DisplayMessageButtonTips(int msgcount, int noticecount, int smscount) {
		// Example: 60 + 30 + 15 = 105, shown as "99+".
		int count = msgcount + noticecount + smscount;
		if (count > 0) {
			tvMessageNum.setVisibility(View.VISIBLE);
			tvMessageNum.setText(count > 99 ? "99+" : String.valueOf(count));
		} else {
			// INVISIBLE rather than GONE, so the badge keeps its space in the layout.
			tvMessageNum.setVisibility(View.INVISIBLE);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Static teardown for the two tab fragments that come from getInstance().
		TrendFragment.destoryFragment();
		WorldFragment.destoryFragment();
	}
}
