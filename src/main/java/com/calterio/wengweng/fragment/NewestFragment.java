package com.calterio.wengweng.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.base.BaseFragment;
import com.calterio.wengweng.base.RequestListener;
import com.calterio.wengweng.base.WWListViewProvider;
import com.calterio.wengweng.model.explore.WengListModel;
import com.calterio.wengweng.ui.WengListItemViewHolder;
import com.umeng.analytics.MobclickAgent;

/**
 * 实现最新点评列表显示
 */
public class NewestFragment extends BaseFragment implements RequestListener,
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

	// UI
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Newest list for one destination, identified by the mddname and mddid arguments. Pages are
	 * loaded on pull-up.
	 */
	private ListView mListView;
	private View mFooterView;

	// PARAM
	private String mMddName;
	private long mMddId;
	private WengListModel mListModel;
	private WWListViewProvider mProvider;

	private boolean isFirstCreateView = false;

	/** 用于返回订阅状态 */
	private SubscribeListener mListener;

	/**
	 * 接口，用于获取关注状态
	 */
	public interface SubscribeListener {
		public void isSubscribe(int issub, long mddid);
	}

	/**
	 * The argument keys must match those read in onCreate.
	 */
	public static NewestFragment newInstance(String mddname, long mddid) {
		NewestFragment newestFragment = new NewestFragment();
		Bundle args = new Bundle();
		args.putString("intent_param_mddname", mddname);
		args.putLong("intent_param_mddid", mddid);
		newestFragment.setArguments(args);
		return newestFragment;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_newest;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement SubscribeListener, or this cast throws
		// ClassCastException.
		mListener = (SubscribeListener) activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments from newInstance. Without them, getArguments() is null and the next
		// line throws.
		Bundle args = getArguments();
		mMddName = args.getString("intent_param_mddname");
		mMddId = args.getLong("intent_param_mddid");
	}

	@Override
	public void initView() {
		isFirstCreateView = true;
		mListModel = new WengListModel(mMddName,mMddId);
		initFooterView();
		
		mPullToRefreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.newest_xListView);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);

		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.addFooterView(mFooterView);

		mProvider = new WWListViewProvider(mContext, this);
		mProvider.setRequestListener(this);
		mProvider.bind(mListView, mListModel,
				WengListItemViewHolder.class.getName(), null, null);
	}

	/**
	 * 初始化底部加载视图
	 */
	private void initFooterView() {
		mFooterView = LayoutInflater.from(mContext).inflate(
				R.layout.view_footer_loading, null);
	}

	/**
	 * 数据加载完成，取消显示进度条
	 */
	private void onLoadComplete() {
		hideProgress();
		mPullToRefreshListView.onRefreshComplete();
	}

	@Override
	public void onGetStarted(DataTask task) {

	}

	@Override
	public void onGetFailed(DataTask task) {
		Toast.makeText(mContext, "网络访问失败,请重新刷新!", Toast.LENGTH_SHORT).show();
		onLoadComplete();
	}

	@Override
	public void onGetSuccess(DataTask task) {
		// Subscription state is reported to the host after every successful load, including
		// refreshes.
		if (mListener != null) {
			mListener.isSubscribe(mListModel.getSubscribed(),
					mListModel.getmMddId());
		}
		footViewCtrl();
		onLoadComplete();
	}

	@Override
	public void onChangeData() {

	}

	@Override
	public void onLastItemVisible() {
		long status = footViewCtrl();
		if (-1 == status) {
			// -1 means nothing is loaded yet, so the user is asked to pull down first.
			Toast.makeText(mContext, "请先下拉刷新数据咯!", Toast.LENGTH_SHORT).show();
		} else if (0 == status) {

		} else if (1 == status) {
			mProvider.onClickPullUpView();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mProvider.onClickPullDownView();
	}

	/**
	 * 设置foot视图是否显示
	 * 
	 * @return status===-1:数据为空; status===0:数据加载完毕; status===1,可继续加载
	 */
	private long footViewCtrl() {
		// The footer is hidden at 0 and shown at 1. At -1 it keeps its current visibility.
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
		MobclickAgent.onPageStart(NewestFragment.class.getName());
		firstShowRequestData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(NewestFragment.class.getName());
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		firstShowRequestData();
	}
	
	/**
	 * Only the first visible showing requests data. Later showings do not refresh, unlike
	 * MineFragment.
	 */
	private void firstShowRequestData(){
		//如果是第一次调用,且tab显示，请求数据
		if (isFirstCreateView && getUserVisibleHint()) {
			
			showProgress();
			mProvider.requestData(0);
			isFirstCreateView = false;
		}

	}
	
	public SubscribeListener getmListener() {
		return mListener;
	}

	public void setmListener(SubscribeListener mListener) {
		this.mListener = mListener;
	}

}
