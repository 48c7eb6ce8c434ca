/*
 * Three message kinds share one list and one WWListViewProvider. Each kind keeps its own
 * MessageListModel in mListModels, and switching tabs rebinds the provider to that model and
 * reloads page 0. The first request goes out on the first onResume, and every return from hidden
 * pulls down again. Each successful response pushes its counters into the shared TipsOfNewMessage
 * and the three tab badges. The footer follows the current model's mStart and total to decide
 * whether the last row triggers a next page.
 */
package com.calterio.wengweng.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.WengDetailActivity;
import com.calterio.wengweng.base.BaseFragment;
import com.calterio.wengweng.base.RequestListener;
import com.calterio.wengweng.base.WWListViewProvider;
import com.calterio.wengweng.model.message.MessageListModel;
import com.calterio.wengweng.model.tips.TipsOfNewMessage;
import com.calterio.wengweng.ui.MessageListItemViewHolder;
import com.umeng.analytics.MobclickAgent;

/**
 * 消息标签：顶部三个小标签切换 消息(get_msg) / 私信(get_sms) / 通知(get_msg_detail)，共用一个列表。
 */
public class MessageFragment extends BaseFragment implements RequestListener, PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The kinds in the order of the top tabs 01–03.
	 */
	private static final String[] TYPES = new String[] { MessageListModel.MSG_LIST_MODEL, MessageListModel.SMS_LIST_MODEL,
			MessageListModel.NOT_LIST_MODEL };
	/**
	 * Tab labels, in the same order as TYPES and the tab ids in initTopTab.
	 */
	private static final String[] CONTENT = new String[] { "消息", "私信", "通知" };

	private ListView mListView;

	private WWListViewProvider mProvider;
	/**
	 * One model per kind, index-aligned with TYPES, so a kind keeps its rows when the user
	 * switches away and back.
	 */
	private MessageListModel[] mListModels = new MessageListModel[TYPES.length];
	/**
	 * Always mListModels[mCurrentItem]; footViewCtrl reads it.
	 */
	private MessageListModel mListModel;
	/**
	 * Index of the selected tab; starts on the first kind.
	 */
	private int mCurrentItem = 0;

	private View mFooterView;

	private TipsOfNewMessage mTipsOfNewMessage;

	private boolean isFirstCreateView = false;

	private PullToRefreshListView mPullToRefreshListView;

	/**
	 * Per-tab views, filled by initTopTab and indexed like TYPES.
	 */
	private TextView[] tvTops = new TextView[TYPES.length];
	private TextView[] tvTopNums = new TextView[TYPES.length];
	private View[] lineTops = new View[TYPES.length];

	public static MessageFragment newInstance() {
		MessageFragment fragment = new MessageFragment();
		return fragment;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_message;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFrgm = getFragmentManager();
	}

	@Override
	public void initView() {
		isFirstCreateView = true;
		mTipsOfNewMessage = TipsOfNewMessage.getInstance();
		for (int i = 0; i < TYPES.length; i++) {
			mListModels[i] = new MessageListModel(TYPES[i]);
		}
		mListModel = mListModels[mCurrentItem];

		// Must run before setNewsPrompted or any later setTopState call, which use the view arrays
		// it fills.
		initTopTab(mView);

		// 初始化底部View
		mFooterView = LayoutInflater.from(mContext).inflate(R.layout.view_footer_loading, null);

		// 绑定ListView
		mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.message_xListView);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mListView.addFooterView(mFooterView);

		mProvider = new WWListViewProvider(mContext, this);
		mProvider.setRequestListener(this);
		mProvider.bind(mListView, mListModel, MessageListItemViewHolder.class.getName(), null, null);
	}

	private void initTopTab(View view) {
		// The four id arrays are read with the same index i, so their order must match TYPES.
		int[] tabIds = { R.id.tab_top_navigation_01, R.id.tab_top_navigation_02, R.id.tab_top_navigation_03 };
		int[] textIds = { R.id.tv_top_navigation_01, R.id.tv_top_navigation_02, R.id.tv_top_navigation_03 };
		int[] numIds = { R.id.tv_top_navigation_01_num, R.id.tv_top_navigation_02_num, R.id.tv_top_navigation_03_num };
		int[] lineIds = { R.id.line_top_navigation_01, R.id.line_top_navigation_02, R.id.line_top_navigation_03 };
		for (int i = 0; i < TYPES.length; i++) {
			view.findViewById(tabIds[i]).setOnClickListener(this);
			tvTops[i] = (TextView) view.findViewById(textIds[i]);
			tvTops[i].setText(CONTENT[i]);
			tvTopNums[i] = (TextView) view.findViewById(numIds[i]);
			lineTops[i] = view.findViewById(lineIds[i]);
		}
		setTopState(mCurrentItem);
	}

	/**
	 * 选中的标签为橙色并显示下划线
	 */
	private void setTopState(int position) {
		for (int i = 0; i < TYPES.length; i++) {
			tvTops[i].setTextColor(getResources().getColor(i == position ? R.color.base_orange : R.color.black));
			lineTops[i].setVisibility(i == position ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 切换消息种类：先显示该种类已有的列表，再刷新
	 */
	private void switchList(int position) {
		// Tapping the selected tab again neither rebinds nor reloads.
		if (position == mCurrentItem) {
			return;
		}
		// The index and model change first, so footViewCtrl and later callbacks read the new kind.
		mCurrentItem = position;
		mListModel = mListModels[position];
		setTopState(position);
		mProvider.bind(mListView, mListModel, MessageListItemViewHolder.class.getName(), null, null);
		showProgress();
		mProvider.requestData(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_top_navigation_01:
			switchList(0);
			break;
		case R.id.tab_top_navigation_02:
			switchList(1);
			break;
		case R.id.tab_top_navigation_03:
			switchList(2);
			break;
		default:
			break;
		}
	}

	/**
	 * 有嗡嗡的消息打开嗡嗡详情，其余的(私信、关注等)与点击头像相同
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition accounts for header rows. The footer and any row that is not a message
		// item fail the instanceof check and are ignored.
		Object object = parent.getItemAtPosition(position);
		if (object instanceof MessageListModel.MessageListModelItem) {
			MessageListModel.MessageListModelItem item = (MessageListModel.MessageListModelItem) object;
			if (item.wengid > 0) {
				WengDetailActivity.launch(mContext, item.wengid);
			} else {
				// Reuses the avatar's own click handler by simulating a click; rows without that
				// view do nothing.
				View icon = view.findViewById(R.id.msg_item_icon);
				if (icon != null) {
					icon.performClick();
				}
			}
		}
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
		// The answer may belong to a kind switched away from; its counters are in its own model.
		setNewsPrompted((MessageListModel) ((HttpDataTask) task).parser);
		// The footer follows mListModel, the selected kind, even when this answer came from
		// another kind's model.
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
		// Loads the next page only when footViewCtrl reports more rows; otherwise the footer is
		// just hidden.
		if (footViewCtrl()) {
			mProvider.onClickPullUpView();
		}
	}

	/**
	 * 控制底部加载视图
	 * 
	 * @return 是否还有下一页
	 */
	private boolean footViewCtrl() {
		// Example: mStart 20 and total 45 show the footer and allow loading; mStart 45 and total
		// 45 hide it.
		boolean hasMore = mListModel.mStart < mListModel.total;
		mFooterView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
		return hasMore;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(MessageFragment.class.getName());
		// 首次显示数据的请求
		if (isFirstCreateView) {
			isFirstCreateView = false;
			showProgress();
			mProvider.requestData(0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MessageFragment.class.getName());
	}

	/**
	 * 切回消息标签时刷新
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// mProvider is null until initView has run, so a change before that is ignored.
		if (!hidden && mProvider != null) {
			mProvider.onClickPullDownView();
		}
	}

	private void setNewsPrompted(MessageListModel model) {
		mTipsOfNewMessage.setFanscount(model.fanscount);
		mTipsOfNewMessage.setMsgcount(model.msgcount);
		mTipsOfNewMessage.setNoticecount(model.noticecount);
		mTipsOfNewMessage.setSmscount(model.smscount);
		mTipsOfNewMessage.setNewweng(model.newweng);
		mTipsOfNewMessage.setNewselection(model.newselection);
		mTipsOfNewMessage.setNewact(model.newact);
		mTipsOfNewMessage.setNewsub(model.newsub);
		mTipsOfNewMessage.setTips();

		// 顶部标签上的新消息提示
		int[] counts = { model.msgcount, model.smscount, model.noticecount };
		// counts is ordered msg, sms, notice to match TYPES, not the setter order above.
		for (int i = 0; i < TYPES.length; i++) {
			// INVISIBLE rather than GONE keeps the badge's space, so the tabs do not shift. A
			// count above 99 shows "99+": 150 shows "99+", 7 shows "7".
			tvTopNums[i].setVisibility(counts[i] > 0 ? View.VISIBLE : View.INVISIBLE);
			tvTopNums[i].setText(counts[i] > 99 ? "99+" : String.valueOf(counts[i]));
		}
	}
}
