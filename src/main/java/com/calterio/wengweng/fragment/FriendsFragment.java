/*
 * Shows followed users' wengs in a pull-to-refresh list, fed by a WWListViewProvider bound to one
 * WengListModel. initView wires the list, footer and empty view and, when logged in, loads cached
 * JSON through onBackgroundCache and then onMainThreadExecute. The first network request waits in
 * firstShowRequestData until the page is visible and the user is logged in. Provider callbacks
 * then update the empty text, the shared TipsOfNewMessage counters and the footer. Pull-down asks
 * the provider for the first page, and reaching the last row asks for the next one.
 */
package com.calterio.wengweng.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.LoginActivity;
import com.calterio.wengweng.base.BaseFragment;
import com.calterio.wengweng.base.RequestListener;
import com.calterio.wengweng.base.WWListViewProvider;
import com.calterio.wengweng.model.explore.WengListModel;
import com.calterio.wengweng.model.tips.TipsOfNewMessage;
import com.calterio.wengweng.ui.WengListItemViewHolder;
import com.calterio.wengweng.utils.CacheTask;
import com.umeng.analytics.MobclickAgent;

/**
 * 动态-》好友：关注的人发布的嗡嗡。未登录时只显示提示，登录后首次显示时请求数据。
 */
public class FriendsFragment extends BaseFragment implements RequestListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, CacheTask.OnCacheTaskListener, View.OnClickListener {

	private ListView mListView;

	private WWListViewProvider mProvider;
	private WengListModel mListModel;

	private View mFooterView;

	private TextView mEmptyView;

	private TipsOfNewMessage mTipsOfNewMessage;

	/**
	 * True from initView until the first request is sent. It stays true while logged out, so the
	 * request is tried again on a later resume or visibility change.
	 */
	private boolean isFirstCreateView = false;

	private PullToRefreshListView mPullToRefreshListView;

	public static FriendsFragment newInstance() {
		FriendsFragment fragment = new FriendsFragment();
		return fragment;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_friends;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFrgm = getFragmentManager();
	}

	@Override
	public void initView() {
		isFirstCreateView = true;
		mListModel = new WengListModel(WengListModel.FRIENDS_LIST_MODEL);
		mTipsOfNewMessage = TipsOfNewMessage.getInstance();

		// 初始化底部View
		initFooterView();

		// 绑定ListView
		mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.friends_xListView);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.addFooterView(mFooterView);

		// 空页面提示
		mEmptyView = new TextView(mContext);
		mEmptyView.setGravity(Gravity.CENTER);
		mEmptyView.setTextColor(getResources().getColor(R.color.gray_text));
		// Tapping the empty view opens login, but only while logged out (see onClick).
		mEmptyView.setOnClickListener(this);
		mPullToRefreshListView.setEmptyView(mEmptyView);

		mProvider = new WWListViewProvider(mContext, this);
		mProvider.setRequestListener(this);
		mProvider.bind(mListView, mListModel, WengListItemViewHolder.class.getName(), null, null);

		// 读取Json String
		if (WengApplication.getInstance().LOGIN_USER_INFO.isLogin()) {
			// Only a logged-in user's cache is read; the results come back through
			// onBackgroundCache and onMainThreadExecute.
			readCacheData(mListModel.getCacheKey(), this);
		}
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

		// The empty text is set only once data has arrived, so the wording reflects the login
		// state at that moment.
		mEmptyView.setText(WengApplication.getInstance().LOGIN_USER_INFO.isLogin() ? "好友还没有发布嗡嗡" : "登录后可以看到好友的嗡嗡");

		setNewsPrompted();

		footViewCtrl();

		onLoadComplete();
	}

	@Override
	public void onChangeData() {
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mProvider.onClickPullDownView();
	}

	@Override
	public void onLastItemVisible() {
		// The status is the model's nextPage. -1, also returned when there is no model, asks for a
		// pull-down first; 0 does nothing; 1 loads the next page.
		long status = footViewCtrl();
		if (-1 == status) {
			Toast.makeText(mContext, "请先下拉刷新数据咯!", Toast.LENGTH_SHORT).show();
		} else if (0 == status) {

		} else if (1 == status) {
			mProvider.onClickPullUpView();
		}
	}

	/**
	 * 控制底部加载视图
	 * 
	 * @return
	 */
	private long footViewCtrl() {
		// Starts at -1, so a missing model reports like an unknown page. Only 0 and 1 change the
		// footer; any other value leaves it as it was.
		long page = -1;
		// 更新页码
		if (mListModel != null) {
			page = mListModel.nextPage;
			if (0 == page) { // 没数据可加载
				mFooterView.setVisibility(View.GONE);
			} else if (1 == page) { // 有数据可加载
				mFooterView.setVisibility(View.VISIBLE);
			}
		}
		return page;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(FriendsFragment.class.getName());
		// 首次显示数据的请求
		firstShowRequestData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FriendsFragment.class.getName());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		firstShowRequestData();
	}

	/**
	 * 首次显示数据的请求；未登录时只显示提示，等登录后再次显示时请求
	 */
	private void firstShowRequestData() {
		// Called from both onResume and setUserVisibleHint. The flag is false before initView
		// runs, which keeps this from touching views that do not exist yet, and getUserVisibleHint
		// keeps hidden pages from loading.
		if (isFirstCreateView && getUserVisibleHint()) {
			if (!WengApplication.getInstance().LOGIN_USER_INFO.isLogin()) {
				mEmptyView.setText("登录后可以看到好友的嗡嗡");
				return;
			}
			// Cleared only when the request is actually sent.
			isFirstCreateView = false;
			showProgress();
			mProvider.requestData(0);
		}
	}

	@Override
	public void onClick(View v) {
		// Once logged in, taps on the empty view do nothing.
		if (v == mEmptyView && !WengApplication.getInstance().LOGIN_USER_INFO.isLogin()) {
			LoginActivity.launch(mContext);
		}
	}

	/**
	 * Copies every counter from the last parsed list into the shared TipsOfNewMessage. setTips
	 * then pushes them to whichever screens have listeners set.
	 */
	private void setNewsPrompted() {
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
		if (mListModel != null) {
			// Runs off the main thread, so it only parses into the model. The list is refreshed
			// later in onMainThreadExecute.
			mListModel.setBestListView(0, listCache);
		}
	}

	/**
	 * 在主线程中处理当前想言ListView
	 */
	@Override
	public void onMainThreadExecute() {
		if (mProvider != null) {
			mProvider.notifyDataSetChanged();
		}
	}
}
