/*
 * Shows the channel list in a pull-to-refresh ListView backed by an MddListModel through a
 * WWListViewProvider. initView binds the list and starts a cache read that parses into the model
 * off the main thread. The first network request waits until the view exists and the fragment is
 * visible. Each response updates the shared unread counts and the footer. An empty result installs
 * an EmptyViewChannel, whose doAfterFocus callback reloads the list.
 */
package com.calterio.wengweng.fragment;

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
import com.calterio.wengweng.model.explore.MddListModel;
import com.calterio.wengweng.model.tips.TipsOfNewMessage;
import com.calterio.wengweng.ui.MddListItemViewHolder;
import com.calterio.wengweng.utils.CacheTask;
import com.calterio.wengweng.widget.emptyView.EmptyViewChannel;
import com.umeng.analytics.MobclickAgent;

public class ChannelFragment extends BaseFragment implements RequestListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, EmptyViewChannel.AfterFocusListener, CacheTask.OnCacheTaskListener {

	private ListView mListView;

	private WWListViewProvider mProvider;
	private MddListModel mListModel;

	private View mFooterView;

	private TipsOfNewMessage mTipsOfNewMessage;

	/**
	 * Set in initView and cleared by the first request, so the initial load runs once per created
	 * view.
	 */
	private boolean isFirstCreateView = false;

	private PullToRefreshListView mPullToRefreshListView;

	public static ChannelFragment newInstance() {
		ChannelFragment fragment = new ChannelFragment();
		return fragment;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_channel;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFrgm = getFragmentManager();
	}

	@Override
	public void initView() {
		isFirstCreateView = true;
		mListModel = new MddListModel();
		mTipsOfNewMessage = TipsOfNewMessage.getInstance();

		// 初始化底部View
		initFooterView();

		// 绑定ListView
		mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.channel_xListView);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.addFooterView(mFooterView);
		// 屏蔽掉
		mFooterView.setVisibility(View.INVISIBLE);

		mProvider = new WWListViewProvider(mContext, this);
		mProvider.setRequestListener(this);
		mProvider.bind(mListView, mListModel, MddListItemViewHolder.class.getName(), null, null);

		// 读取Json String
		readCacheData(mListModel.getCacheKey(), this);
	}

	/**
	 * 初始化底部View
	 */
	private void initFooterView() {
		mFooterView = LayoutInflater.from(mContext).inflate(R.layout.view_footer_loading, null);
	}

	/**
	 * 加载完成响应事件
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

		// 没有数据时显示空页面
		if (mListModel.modelItemList.size() <= 0) {
			// Set only when the loaded list is empty; passing this fragment lets the empty view
			// call back doAfterFocus.
			View emptyView = new EmptyViewChannel(mContext, this);
			mPullToRefreshListView.setEmptyView(emptyView);
		}

		setNewsPrompted();

		footViewCtrl();

		onLoadComplete();
	}

	@Override
	public void onChangeData() {
	}

	@Override
	public void onLastItemVisible() {
		// -1 asks the user to pull down first, 0 means no more pages and does nothing, and 1 loads
		// the next page.
		long status = footViewCtrl();
		if (-1 == status) {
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
	 * 控制底部加载视图
	 * 
	 * @return
	 */
	private long footViewCtrl() {
		// Stays -1 only when the model is null; 0 makes the footer invisible, 1 shows it, and
		// other nextPage values leave it unchanged.
		long page = -1;
		// 更新页码
		if (mListModel != null) {
			page = mListModel.nextPage;
			if (0 == page) { // 没数据可加载
				mFooterView.setVisibility(View.INVISIBLE);
			} else if (1 == page) { // 有数据可加载
				mFooterView.setVisibility(View.VISIBLE);
			}
		}
		return page;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(ChannelFragment.class.getName());
		// 首次显示数据的请求
		firstShowRequestData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ChannelFragment.class.getName());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		firstShowRequestData();
	}

	/**
	 * 首次显示数据的请求
	 */
	private void firstShowRequestData() {
		if (isFirstCreateView && getUserVisibleHint()) {
			// Cleared before requesting, so onResume and setUserVisibleHint together trigger only
			// one initial load.
			isFirstCreateView = false;
			showProgress();
			mProvider.requestData(0);
		}
	}

	@Override
	public void doAfterFocus() {
		// Called by EmptyViewChannel; it reloads the list the same way a manual pull-down does.
		mProvider.onClickPullDownView();
	}

	private void setNewsPrompted() {
		// TipsOfNewMessage is a singleton also written by BestFragment, so the latest successful
		// response from either fragment sets the counts before setTips.
		mTipsOfNewMessage.setFanscount(mListModel.fanscount);
		mTipsOfNewMessage.setMsgcount(mListModel.msgcount);
		mTipsOfNewMessage.setNoticecount(mListModel.noticecount);
		mTipsOfNewMessage.setSmscount(mListModel.smscount);
		mTipsOfNewMessage.setNewweng(mListModel.newweng);
		mTipsOfNewMessage.setNewselection(mListModel.newselection);
		mTipsOfNewMessage.setNewact(mListModel.newact);
		mTipsOfNewMessage.setNewsub(mListModel.newsub);
		mTipsOfNewMessage.setTips();
	}

	/**
	 * 在子线程中处理当前想言json
	 */
	@Override
	public void onBackgroundCache(String listCache) {
		// Parses the cached text into the model as page 0 off the main thread, so the main-thread
		// step only needs to refresh the adapter.
		mListModel.setMddListView(0, listCache);
	}

	/**
	 * 在主线程中处理当前想言ListView
	 */
	@Override
	public void onMainThreadExecute() {
		if (mProvider != null) {
			// Redraws the list from the model that onBackgroundCache has already filled.
			mProvider.notifyDataSetChanged();
		}
	}
}
