/*
 * Shows a pull-to-refresh list of users for one item, chosen by a list type and an id passed
 * through launch. initView builds the model from those two values, binds the list view and model
 * to a list provider with the row view-holder class, and asks for the first page. Pulling down
 * reloads through the provider. Reaching the last row loads more only while the model reports more
 * rows. Server replies come back through the RequestListener callbacks, and a successful reply
 * ends the refresh spinner.
 */
package com.calterio.wengweng.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.base.RequestListener;
import com.calterio.wengweng.base.WWListViewProvider;
import com.calterio.wengweng.model.FavUserListModel;
import com.calterio.wengweng.ui.FavUserListItemViewHolder;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class FavUserListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener,
		RequestListener, View.OnClickListener {
	private ImageView ivLeftBack; // 左箭头
	private TextView tvCenterTitle; // 中间标题
	/**
	 * Intent extra keys, plus the one list type that gets a title; launch and onCreate share them.
	 */
	public static String LIST_TYPE = "listType";
	public static String FAV_USER_LIST = "favUserList";
	public static String WENG_ID = "wengId";
	private String mType;
	private String mWengId;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private WWListViewProvider mProvider;
	private FavUserListModel mListModel;
	private View mFooterView; // 底部VIEW

	public static void launch(Context context, String type, String wengId) {
		Intent intent = new Intent(context, FavUserListActivity.class);
		intent.putExtra(LIST_TYPE, type);
		intent.putExtra(WENG_ID, wengId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail_list);
		mType = getIntent().getStringExtra(LIST_TYPE);
		mWengId = getIntent().getStringExtra(WENG_ID);
		initView();
	}

	private void initView() {
		ivLeftBack = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		ivLeftBack.setImageResource(R.drawable.btn_back_selector);
		ivLeftBack.setOnClickListener(this);
		tvCenterTitle = (TextView) findViewById(R.id.topbar_centertext);
		// Other list types leave the title text unchanged.
		if (FAV_USER_LIST.equals(mType)) {
			tvCenterTitle.setText("喜欢");
		}
		mListModel = new FavUserListModel(mType, mWengId);
		initFooterView();
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.message_detail_xListView);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();
		// The loading footer sits below the rows for the whole life of the list.
		mListView.addFooterView(mFooterView);

		mProvider = new WWListViewProvider(this, this);
		mProvider.setRequestListener(this);
		mProvider.bind(mListView, mListModel,
				FavUserListItemViewHolder.class.getName(), null, null);
		// Starts the first load as soon as the list is bound.
		mProvider.requestData(0);
	}

	private void initFooterView() {
		mFooterView = LayoutInflater.from(this).inflate(
				R.layout.view_footer_loading, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(FavUserListActivity.class.getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FavUserListActivity.class.getName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_leftbutton_image:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onGetStarted(DataTask dataTask) {
	}

	@Override
	public void onGetFailed(DataTask dataTask) {
	}

	@Override
	public void onGetSuccess(DataTask dataTask) {
		HttpDataTask httpDataTask = (HttpDataTask) dataTask;
		// Decodes the body with the platform default charset before parsing.
		String jsonStr = new String(httpDataTask.data);
		try {
			JSONObject json = new JSONObject(jsonStr);
			// A status of "-1" means the server refused the request. Its info text is shown, the
			// load is ended and the method returns.
			if (json.optString("status").equals("-1")) {
				Toast.makeText(this, json.optString("info"), Toast.LENGTH_SHORT)
						.show();
				onLoadComplete();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		hideProgress();
		onLoadComplete();
	}

	/**
	 * Hides the progress view and stops the pull-to-refresh spinner; every path through
	 * onGetSuccess ends here.
	 */
	private void onLoadComplete() {
		hideProgress();
		mPullToRefreshListView.onRefreshComplete();
	}

	@Override
	public void onChangeData() {
	}

	@Override
	public void onLastItemVisible() {
		// The value from footViewCtrl picks either a toast or a next-page load.
		long ret = footViewCtrl();
		if (-1 == ret) {
			Toast.makeText(this, "请先下拉刷新数据咯!", Toast.LENGTH_SHORT).show();
		} else if (0 == ret) {
			Toast.makeText(this, "亲，已经没有数据咯!", Toast.LENGTH_SHORT).show();
		} else if (1 == ret) {
			mProvider.onClickPullUpView();
		}
	}

	/**
	 * Compares the model's offset with its total. With mStart 20 and total 35 it gives 1, so
	 * another page is requested. With mStart 35 and total 35 it gives 0, and the no-more-data
	 * toast is shown.
	 */
	private long footViewCtrl() {
		long ret = -1;
		if (mListModel.mStart < mListModel.total) {
			ret = 1;
		} else {
			ret = 0;
		}
		return ret;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mProvider.onClickPullDownView();
	}
}
