/*
 * Landing screen for a logged-out user. onCreate clears the first-start flag, wires the login,
 * register and browse views, fetches the location again when asked, and requests a cover list
 * through LVWHttpDataProvider. The activity registers as observer of that task, so the reply comes
 * back through onRequestSuccess. That method reads the model filled by the parse step and shows
 * the first image of the first item in the cover view. Login and register both open LoginActivity,
 * differing only in the first flag. Browsing opens MainActivity and closes this screen.
 */
package com.calterio.wengweng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.httplistviewwrapper.LVWHttpDataProvider;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.api.GetUserLocationAPI;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.model.explore.WengListModel;
import com.calterio.wengweng.model.weng.ImageContent;
import com.calterio.wengweng.model.weng.Weng;
import com.calterio.wengweng.utils.UmengEventUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 未登录首页(退出登录后)：封面图，登录、注册，随便看看。extra "needLoc" 为 true 时重新定位。
 */
public class UnLoginActivity extends BaseActivity implements View.OnClickListener, DataObserver.DataRequestObserver {

	private ImageView ivCover;
	private WengListModel mCoverModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unlogin);
		// After this screen has been shown once, later checks of the first-start flag see false.
		WengApplication.getInstance().LOGIN_USER_INFO.setFirstStart(false);
		ivCover = (ImageView) findViewById(R.id.unlogin_cover_image);
		findViewById(R.id.unlogin_login_button).setOnClickListener(this);
		findViewById(R.id.unlogin_register_button).setOnClickListener(this);
		findViewById(R.id.unlogin_browse_text).setOnClickListener(this);

		// 退出登录时清除了保存的坐标
		if (getIntent().getBooleanExtra("needLoc", false)) {
			new GetUserLocationAPI().getLocation();
		}
		requestCover();
	}

	/**
	 * 封面：get_cover 的第一条嗡嗡的图片
	 */
	private void requestCover() {
		// A new model is made for each request. onRequestSuccess reads this same field, so it must
		// be assigned before the task is sent.
		mCoverModel = new WengListModel(WengListModel.COVER_LIST_MODEL);
		HttpDataTask task = new HttpDataTask();
		task.canceler = this;
		task.requestType = 0;
		// The same model serves as builder and parser. The selector strings name the methods used
		// on it for each step, so they must match methods that WengListModel has.
		task.builder = mCoverModel;
		task.builderSelector = "buildLVWRequestTask";
		task.parser = mCoverModel;
		task.parserSelector = "parseLVWRequestTask";
		// The observer is registered under the task's index before the request is sent, so it is
		// already in place when the task's callbacks arrive.
		DataObserver.getInstance().addRequestObserver(this, task.index);
		LVWHttpDataProvider.getInstance().request(task);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unlogin_login_button:
			LoginActivity.launch(this, false, true);
			UmengEventUtils.clickLogin(this);
			break;
		case R.id.unlogin_register_button:
			LoginActivity.launch(this, true, true);
			UmengEventUtils.clickRegister(this);
			break;
		case R.id.unlogin_browse_text:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestAdded(DataTask dataTask) {
	}

	@Override
	public void onRequestStart(DataTask dataTask) {
	}

	@Override
	public void onRequestSuccess(DataTask dataTask) {
		// An empty list leaves the cover from the layout in place. A null weng, or a weng with no
		// images, is skipped the same way.
		if (mCoverModel.modelItemList.size() > 0) {
			Weng weng = ((WengListModel.WengListModelItem) mCoverModel.modelItemList.get(0)).weng;
			ImageContent[] images = weng == null ? null : weng.getContent();
			if (images != null && images.length > 0) {
				ImageLoader.getInstance().displayImage(images[0].getPurl(), ivCover,
						WengApplication.getInstance().wengImageOptions);
			}
		}
	}

	@Override
	public void onRequestFailed(DataTask dataTask) {
	}

	@Override
	public void onRequestCanceled(DataTask dataTask) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UnLoginActivity.class.getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UnLoginActivity.class.getName());
		MobclickAgent.onPause(this);
	}
}
