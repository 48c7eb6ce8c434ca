/*
 * Shows a pull-to-refresh list of points of interest near the coordinates stored in the shared
 * PublishSessionContext publish item, with the list kind chosen by the "intent_poi_sort" argument.
 * initView builds the SearchPoiListModel and binds it through a WWListViewProvider. The first time
 * the page becomes visible, showData shows any cached result at once and then requests page 0.
 * Scrolling to the last row asks for more only while mStart is below total. Tapping a row copies
 * that place into the publish item and starts PublishActivity.
 */
package com.calterio.wengweng.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.publish.PublishActivity;
import com.calterio.wengweng.base.BaseFragment;
import com.calterio.wengweng.base.PublishSessionContext;
import com.calterio.wengweng.base.RequestListener;
import com.calterio.wengweng.base.WWListViewProvider;
import com.calterio.wengweng.common.DiskCacheManager;
import com.calterio.wengweng.model.SearchPoiListModel;
import com.calterio.wengweng.ui.SearchPoiListItemViewHolder;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint check for fragments that may not be recreatable by the system.
 */
@SuppressLint("ValidFragment")
public class SearchPoiDetailFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
		RequestListener, AdapterView.OnItemClickListener {

	/**
	 * Bundle key for the sort value, written by newInstance and read in onCreate.
	 */
	private static final String INTENT_POI_SORT = "intent_poi_sort";

	/**
	 * 下拉刷新
	 */
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Binds mListModel to mListView with SearchPoiListItemViewHolder rows, and runs the page
	 * requests that report back through RequestListener.
	 */
	private WWListViewProvider mProvider;
	private ListView mListView;
	private View mFooterView;

	private SearchPoiListModel mListModel;

	private String mPoiSort;

	/**
	 * Set by initView and cleared after the first showData, so the cache read and the first
	 * request happen once per view setup.
	 */
	private boolean isInit;

	/**
	 * Shared publish state: its coordinates seed the search, and a tapped place is written back
	 * into it.
	 */
	private PublishSessionContext publishSessionContext;

	public SearchPoiDetailFragment() {

	}

	/**
	 * 实例化
	 *
	 * @param poiSort
	 */
	public static SearchPoiDetailFragment newInstance(final String poiSort) {
		final SearchPoiDetailFragment fragment = new SearchPoiDetailFragment();
		final Bundle args = new Bundle();
		args.putString(INTENT_POI_SORT, poiSort);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPoiSort = getArguments().getString(INTENT_POI_SORT);
	}

	@Override
	public void initView() {
		isInit = true;

		publishSessionContext = PublishSessionContext.getInstance();

		mListModel = new SearchPoiListModel(mPoiSort);
		mListModel.setLat(publishSessionContext.getPublishItem().getLat());
		mListModel.setLng(publishSessionContext.getPublishItem().getLng());

		initFooterView();

		mPullToRefreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.search_friend_xListView);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();
		// The footer is added before the provider binds the adapter; older Android versions reject
		// addFooterView once an adapter is set.
		mListView.addFooterView(mFooterView);
		mListView.setOnItemClickListener(this);

		mProvider = new WWListViewProvider(mContext, this);
		mProvider.setRequestListener(this);
		mProvider.bind(mListView, mListModel, SearchPoiListItemViewHolder.class.getName(),null, null);
	}
	
	/**
	 * 初始化footerView
	 */
	private void initFooterView() {
		mFooterView = LayoutInflater.from(mContext).inflate(
				R.layout.view_footer_loading, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(SearchPoiDetailFragment.class.getName()); // 统计页面
		// Loads only when this page is the one the user sees, since neighbouring pages are resumed
		// too.
		if (getUserVisibleHint()) {
			showData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SearchPoiDetailFragment.class.getName());
	}

	@Override
	public boolean getUserVisibleHint() {
		return super.getUserVisibleHint();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// This may run before initView; isInit is still false then, so showData does nothing and
		// the unset model is never touched.
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			showData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void showData() {
		if(isInit){
		String searchPoiCache = DiskCacheManager.getInstance()
				.getValueByKey(mListModel.getCacheKey());
		// Cached JSON for the model's key fills the list before the request for page 0 returns; an
		// empty or missing cache skips this step.
		if (!TextUtils.isEmpty(searchPoiCache)) {
			mListModel.setPoiListView(0, searchPoiCache);
			mProvider.notifyDataSetChanged();
		}
		mProvider.requestData(0);
		isInit = false;
	}
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_search_friend_detail;
	}

	@Override
	public void onGetStarted(DataTask task) {

	}

	@Override
	public void onGetFailed(DataTask task) {

	}

	@Override
	public void onGetSuccess(DataTask dataTask) {
		HttpDataTask task = (HttpDataTask) dataTask;
		// Decodes the response bytes with the platform default charset.
		String jsonStr = new String(task.data);
		try {
			JSONObject json = new JSONObject(jsonStr);
			// A status of "-1" only shows the server's info text, and the refresh indicator is
			// finished only on other statuses. A parse failure is just printed.
			if (json.optString("status").equals("-1")) {
				Toast.makeText(mContext, json.optString("info"),
						Toast.LENGTH_SHORT).show();
			} else {
				onLoadComplete();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onChangeData() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onLastItemVisible() {
		// footViewCtrl returns 0 or 1. For example, mStart 20 with total 35 gives 1 and loads the
		// next page; mStart 40 with total 35 gives 0 and shows the no-more-data toast.
		long canPullUp = footViewCtrl();

		if (-1 == canPullUp) {
			Toast.makeText(mContext, "请先下拉刷新数据咯!", Toast.LENGTH_SHORT).show();
		} else if (0 == canPullUp) {
			Toast.makeText(mContext, "亲，已经没有数据咯!", Toast.LENGTH_SHORT).show();
		} else if (1 == canPullUp) {
			mProvider.onClickPullUpView();
		}
	}

	private long footViewCtrl() {

		if (mListModel.mStart >= mListModel.total) {
			// 1. 没数据了
			return 0;
		} else {
			// 2. 成功
			return 1;
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down hands the refresh to the provider, and onGetSuccess later ends the indicator
		// through onLoadComplete.
		mProvider.onClickPullDownView();
	}

	private void onLoadComplete() {
		hideProgress();
		mPullToRefreshListView.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int poisition, long id) {
		// getItemAtPosition accounts for header rows; the footer was added with no data object, so
		// it yields null.
		SearchPoiListModel.SearchPoiItem poiItem = (SearchPoiListModel.SearchPoiItem) parent.getItemAtPosition(poisition);
		// 点击footer等无数据的行时忽略
		if (poiItem == null) {
			return;
		}
		// Coordinates are stored as strings, converted here by string concatenation.
		publishSessionContext.getPublishItem().setLat(poiItem.lat +"");
		publishSessionContext.getPublishItem().setLng(poiItem.lng + "");
		publishSessionContext.getPublishItem().setPoiName(poiItem.name);
		publishSessionContext.getPublishItem().setmPoiType(poiItem.type);
		publishSessionContext.getPublishItem().setPoiId(poiItem.id);
		Intent intent = new Intent(mContext, PublishActivity.class);
		startActivity(intent);
	}
}
