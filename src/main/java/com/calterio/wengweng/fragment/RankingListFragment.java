/*
 * Shows a ranking list of users, with a header that gives the ranking period. initView builds the
 * list, its footer and its header, then starts an asynchronous cache read whose two callbacks fill
 * page 0 of the shared RankingListModel. The adapter wraps that model's item list, so new rows
 * appear by parsing into the model and then calling notifyDataSetChanged. Network loads go through
 * requestData, which registers this fragment with DataObserver under the task's index. The success
 * or failure callback then updates the list and header and ends the pull-to-refresh and progress
 * indicators. Loads start on resume, on becoming visible and on pull-down.
 */
package com.calterio.wengweng.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.util.DLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.UserProfileActivity;
import com.calterio.wengweng.adapter.RankingListAdapter;
import com.calterio.wengweng.base.BaseFragment;
import com.calterio.wengweng.model.RankingListModel;
import com.calterio.wengweng.utils.CacheTask;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class RankingListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, DataObserver.DataRequestObserver, CacheTask.OnCacheTaskListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Shared with the adapter through modelItemList; the cache parse and the network parse both
	 * write into it, and setHeaderTime reads its start and end date fields.
	 */
	private RankingListModel mListModel;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private RankingListAdapter mAdapter;
	private View mFooterView;

	private View mHeaderView;
	private RelativeLayout mHeaderRelativeLayout;

	private TextView mHeaderStartYear;
	private TextView mHeaderStartMonth;
	private TextView mHeaderStartDay;

	private TextView mHeaderEndYear;
	private TextView mHeaderEndMonth;
	private TextView mHeaderEndDay;

	/**
	 * Set by initView so that the first visible load shows the progress indicator;
	 * firstShowRequestData clears it.
	 */
	private boolean isFirstCreateView = false;

	/**
	 * Raw cached text passed from the background cache callback to the main-thread one; stays null
	 * when nothing was passed in.
	 */
	private String mListCache;

	public static RankingListFragment newInstance() {
		RankingListFragment f = new RankingListFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFrgm = getFragmentManager();
	}

	@Override
	public void initView() {
		isFirstCreateView = true;
		mListModel = new RankingListModel();
		initFooterView();
		mPullToRefreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.fragment_ranking_listview);
		mPullToRefreshListView.setOnRefreshListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mListView.addFooterView(mFooterView);
		mFooterView.setVisibility(View.GONE);
		mAdapter = new RankingListAdapter(mContext, mListModel.modelItemList);
		mListView.setAdapter(mAdapter);
		// The header views must exist before the cache read starts, because onMainThreadExecute
		// calls setHeaderTime, which writes to them.
		initHeaderView(mHeaderView);
		readCacheData("ranking_list_model", this);
	}

	private void initHeaderView(View headerView) {
		// Inflated without a parent and added as a list header, so it scrolls with the rows;
		// setHeaderTime later shows or hides it.
		mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.rank_list_header, null);
		mListView.addHeaderView(mHeaderView);
		mHeaderRelativeLayout=(RelativeLayout)mHeaderView.findViewById(R.id.rank_list_header_start_time_layout);
		mHeaderStartYear=(TextView)mHeaderView.findViewById(R.id.rank_list_header_start_time_year);
		mHeaderStartMonth=(TextView)mHeaderView.findViewById(R.id.rank_list_header_start_time_month);
		mHeaderStartDay=(TextView)mHeaderView.findViewById(R.id.rank_list_header_start_time_day);
		mHeaderEndYear=(TextView)mHeaderView.findViewById(R.id.rank_list_header_end_time_year);
		mHeaderEndMonth=(TextView)mHeaderView.findViewById(R.id.rank_list_header_end_time_month);
		mHeaderEndDay=(TextView)mHeaderView.findViewById(R.id.rank_list_header_end_time_day);
	}

	private void requestData() {
		HttpDataTask task = new HttpDataTask();
		mListModel.buildLVWRequestTask(task);
		// The observer is registered under the task's index before the request is sent, so the
		// result callbacks can reach this fragment however soon the request finishes.
		DataObserver.getInstance().addRequestObserver(this, task.index);
		WengApplication.getInstance().WengHttpProvider.request(task);
	}

	private void initFooterView() {
		mFooterView = LayoutInflater.from(mContext).inflate(
				R.layout.view_footer_loading, null);
	}

	private void onLoadComplete() {
		hideProgress();
		mPullToRefreshListView.onRefreshComplete();
	}

	/**
	 * Returns the model's nextPage, or -1 when there is no model; 0 hides the loading footer, 1
	 * shows it, and any other value leaves it as it is.
	 */
	private long footViewCtrl() {
		long page = -1;
		if (mListModel != null) {
			page = mListModel.nextPage;
			if (0 == page) {
				mFooterView.setVisibility(View.GONE);
			} else if (1 == page) {
				mFooterView.setVisibility(View.VISIBLE);
			}
		}
		return page;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(RankingListFragment.class.getName());
		firstShowRequestData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(RankingListFragment.class.getName());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Any exception from the visibility change or the load it triggers is logged and swallowed
		// rather than passed to the caller.
		try {
			super.setUserVisibleHint(isVisibleToUser);
			firstShowRequestData();
		} catch (Exception e) {
			DLog.e("wengdev", "rankinglistfragment  " + e.getMessage());
		}
	}

	/**
	 * Requests data when the page is visible; shows the progress on the first request only.
	 */
	private void firstShowRequestData() {
		// Example: initView sets the flag, the page becomes visible, and this branch shows
		// progress and loads once; each later resume or visibility change while visible loads
		// again without progress. Before initView, mAdapter is null and neither branch runs.
		if (isFirstCreateView && getUserVisibleHint()) {
			isFirstCreateView = false;
			showProgress();
			requestData();
		} else if (getUserVisibleHint() && (null != mAdapter)) {
			requestData();
		}
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_ranking_list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header and footer rows were added without data objects, so getItemAtPosition returns
		// null for them and the null check skips them.
		RankingListModel.RankingUsersItem item = (RankingListModel.RankingUsersItem) parent
				.getItemAtPosition(position);
		// item 的isShowTitle字段是区分标题的于普通内容
		if (null != item && (1 != item.isShowTitle)) {
			String uid = "" + item.uid;
			if (!TextUtils.isEmpty(uid)) {
				UserProfileActivity.launch(mContext, uid);
			}
		}
	}

	@Override
	public void onRequestAdded(DataTask task) {
		
	}

	@Override
	public void onRequestStart(DataTask task) {
		
	}

	@Override
	public void onRequestSuccess(DataTask task) {
		HttpDataTask httpTask = (HttpDataTask) task;
		// The parse fills the shared model, so the adapter only needs notifying; the header is
		// then refreshed from the same parse and both indicators are ended.
		mListModel.parseLVWRequestTask(httpTask);
		mAdapter.notifyDataSetChanged();
		setHeaderTime();
		onLoadComplete();
	}
	private void setHeaderTime() {
		// Maps month numbers 1 to 12 to month names; a month outside that range gets null from the
		// map and is shown as the text null.
		Map<Integer,String> mapMonth=new HashMap<Integer,String>();
		mapMonth.put(1, "一月");
		mapMonth.put(2, "二月");
		mapMonth.put(3, "三月");
		mapMonth.put(4, "四月");
		mapMonth.put(5, "五月");
		mapMonth.put(6, "六月");
		mapMonth.put(7, "七月");
		mapMonth.put(8, "八月");
		mapMonth.put(9, "九月");
		mapMonth.put(10, "十月");
		mapMonth.put(11, "十一月");
		mapMonth.put(12, "十二月");
		// A startYear of -1 marks a response without a period, so the whole header is hidden; any
		// other value writes all six date fields as text.
		if(-1 != mListModel.startYear) {
			mHeaderView.setVisibility(View.VISIBLE);
			mHeaderStartYear.setText(""+mListModel.startYear);
			mHeaderStartMonth.setText(""+mapMonth.get(mListModel.startMonth));
			mHeaderStartDay.setText(""+mListModel.startDay);
			mHeaderEndYear.setText(""+mListModel.endYear);
			mHeaderEndMonth.setText(""+mapMonth.get(mListModel.endMonth));
			mHeaderEndDay.setText(""+mListModel.endDay);
		}else {
			mHeaderView.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onRequestFailed(DataTask task) {
		// Only the indicators are reset; the list keeps whatever rows it already showed.
		Toast.makeText(mContext, "网络访问失败,请重新刷新!", Toast.LENGTH_SHORT).show();
		onLoadComplete();
	}

	@Override
	public void onRequestCanceled(DataTask task) {
		
	}

	@Override
	public void onBackgroundCache(String listCache) {
		// Kept for onMainThreadExecute, which fills page 0 from it on the UI thread: the adapter
		// holds the model's list.
		mListCache = listCache;
	}

	@Override
	public void onMainThreadExecute() {
		// Parses the cached data read in onBackgroundCache.
		if(null != mListModel && null != mListCache) {
			// Page 0 is filled from the cache; with no cached text, the list and header are still
			// refreshed from the model's current state.
			mListModel.setRankingListView(0, mListCache);
		}
		mListView.requestLayout();
		mAdapter.notifyDataSetChanged();
		setHeaderTime();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down repeats the same request; onLoadComplete in the success or failure callback
		// ends the refresh animation.
		requestData();
	}
}
