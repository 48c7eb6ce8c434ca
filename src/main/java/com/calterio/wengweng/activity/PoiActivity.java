/*
 * Lists the wengs around one coordinate in a pull-to-refresh list. WengListModel is built from the
 * intent's latitude and longitude and holds the loaded pages. WWListViewProvider binds that model
 * to the ListView with WengListItemViewHolder rows, requests pages, and reports back through the
 * RequestListener methods. Pulling down reloads the list. Reaching the last item loads the next
 * page only while the model's nextPage is 1, and the same value drives the loading footer. The map
 * button hands the wengs loaded so far to DisplayMapOnlyActivity.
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
import com.fo.export.model.ModelItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.setting.DisplayMapOnlyActivity;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.base.RequestListener;
import com.calterio.wengweng.base.WWListViewProvider;
import com.calterio.wengweng.model.explore.WengListModel;
import com.calterio.wengweng.model.weng.Weng;
import com.calterio.wengweng.ui.WengListItemViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 地点页: the wengs near a place ("get_lbs_weng"), nearest first, titled with the place name; the
 * map button shows the loaded wengs on a map.
 */
public class PoiActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener,
		RequestListener, View.OnClickListener {
	/**
	 * Intent extra keys, written by launch() and read in onCreate.
	 */
	private static final String LAT = "lat";
	private static final String LNG = "lng";
	private static final String POI_NAME = "poi_name";
	/** DisplayMapOnlyActivity shows the map at this zoom + 2 */
	private static final int MAP_ZOOM = 13;

	private ImageView ivLeftBack; // 左箭头
	private TextView tvCenterTitle; // 中间标题
	private TextView tvMap; // 地图
	private double mLat;
	private double mLng;
	private String mName;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private WWListViewProvider mProvider;
	private WengListModel mListModel;
	private View mFooterView; // 底部VIEW

	public static void launch(Context context, double lat, double lng, String name) {
		Intent intent = new Intent(context, PoiActivity.class);
		intent.putExtra(LAT, lat);
		intent.putExtra(LNG, lng);
		intent.putExtra(POI_NAME, name);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi);
		// Missing extras give the coordinate 0,0 and a null title.
		mLat = getIntent().getDoubleExtra(LAT, 0);
		mLng = getIntent().getDoubleExtra(LNG, 0);
		mName = getIntent().getStringExtra(POI_NAME);
		initView();
	}

	private void initView() {
		ivLeftBack = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		ivLeftBack.setImageResource(R.drawable.btn_back_selector);
		ivLeftBack.setOnClickListener(this);
		tvCenterTitle = (TextView) findViewById(R.id.topbar_centertext);
		tvCenterTitle.setText(mName);
		tvMap = (TextView) findViewById(R.id.topbar_rightbutton_text);
		tvMap.setText(R.string.poi_map);
		tvMap.setOnClickListener(this);

		mListModel = new WengListModel(mLat, mLng);
		mFooterView = LayoutInflater.from(this).inflate(
				R.layout.view_footer_loading, null);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.poi_xListView);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.addFooterView(mFooterView);

		mProvider = new WWListViewProvider(this, this);
		mProvider.setRequestListener(this);
		mProvider.bind(mListView, mListModel,
				WengListItemViewHolder.class.getName(), null, null);
		// Progress stays up until onGetSuccess or onGetFailed hides it; requestData(0) starts the
		// first load.
		showProgress();
		mProvider.requestData(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PoiActivity.class.getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PoiActivity.class.getName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_leftbutton_image:
			finish();
			break;
		case R.id.topbar_rightbutton_text:
			// The map takes longitude first.
			DisplayMapOnlyActivity.launch(this, mLng, mLat, mName, getWengList(),
					MAP_ZOOM, DisplayMapOnlyActivity.POI_MAP);
			break;
		default:
			break;
		}
	}

	/**
	 * The wengs loaded so far, in list order (the nearest first).
	 */
	private ArrayList<Weng> getWengList() {
		ArrayList<Weng> wengs = new ArrayList<Weng>();
		// Items whose weng is null are skipped, so the map list can be shorter than the visible
		// list.
		for (ModelItem item : mListModel.modelItemList) {
			Weng weng = ((WengListModel.WengListModelItem) item).weng;
			if (weng != null) {
				wengs.add(weng);
			}
		}
		return wengs;
	}

	@Override
	public void onGetStarted(DataTask dataTask) {
	}

	@Override
	public void onGetFailed(DataTask dataTask) {
		// On failure the footer keeps its current visibility; only the progress and refresh
		// indicators stop.
		Toast.makeText(this, "网络访问失败,请重新刷新!", Toast.LENGTH_SHORT).show();
		onLoadComplete();
	}

	@Override
	public void onGetSuccess(DataTask dataTask) {
		// The footer is updated from the new nextPage before the refresh indicator stops.
		footViewCtrl();
		onLoadComplete();
	}

	private void onLoadComplete() {
		hideProgress();
		mPullToRefreshListView.onRefreshComplete();
	}

	@Override
	public void onChangeData() {
	}

	@Override
	public void onLastItemVisible() {
		// Only 1 loads the next page.
		if (1 == footViewCtrl()) {
			mProvider.onClickPullUpView();
		}
	}

	/**
	 * -1 nothing loaded yet, 0 all loaded (footer hidden), 1 more pages exist.
	 */
	private long footViewCtrl() {
		// Any value other than 0 or 1, such as -1, leaves the footer's visibility unchanged.
		long page = mListModel.nextPage;
		if (0 == page) {
			mFooterView.setVisibility(View.GONE);
		} else if (1 == page) {
			mFooterView.setVisibility(View.VISIBLE);
		}
		return page;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The provider performs the pull-down reload; onGetSuccess or onGetFailed then stops the
		// indicator.
		mProvider.onClickPullDownView();
	}
}
