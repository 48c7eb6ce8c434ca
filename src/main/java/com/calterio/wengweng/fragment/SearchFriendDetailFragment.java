/*
 * Shows one of several friend lists, chosen by a type string, for the current user's uid. initView
 * builds a SearchFriendListModel and binds it to the list through a WWListViewProvider, which
 * sends the requests and reports back through the RequestListener callbacks. The first time the
 * page is both set up and resumed or made visible, showData fills page 0 from the disk cache and
 * requests page 0 from the network. After that, pull-down and reaching the last row hand refresh
 * and next-page loads to the provider. Each successful response copies the model's unread counters
 * into the shared TipsOfNewMessage before the server status is checked.
 */
package com.calterio.wengweng.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.UserProfileActivity;
import com.calterio.wengweng.base.BaseFragment;
import com.calterio.wengweng.base.RequestListener;
import com.calterio.wengweng.base.WWListViewProvider;
import com.calterio.wengweng.common.DiskCacheManager;
import com.calterio.wengweng.model.setting.SearchFriendListModel;
import com.calterio.wengweng.model.tips.TipsOfNewMessage;
import com.calterio.wengweng.ui.setting.SearchFriendListItemViewHolder;
import com.calterio.wengweng.utils.UmengEventUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment type and the uid travel in the arguments bundle, so a fragment that the system
 * recreates through the empty constructor keeps both.
 */
@SuppressLint("ValidFragment")
public class SearchFriendDetailFragment extends BaseFragment implements 
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
		RequestListener, AdapterView.OnItemClickListener {

	private  ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	private SearchFriendListModel mListModel;
	private WWListViewProvider mProvider;
	private TipsOfNewMessage mTipsOfNewMessage; // 自己的新消息管理
	private View mFooterView;
	/**
	 * True from initView until showData has run once; it stops showData from touching the model
	 * before the model exists and from reloading on every visibility change.
	 */
	private boolean isInit;
	/**
	 * Chooses the list the model loads; only the value get_focus gets the empty-list image.
	 */
	private String mFragmentType;
	private String mNowUid; // 自己的uid号

	public SearchFriendDetailFragment() {
	}

	/**
	 * onCreate replaces this value with the type from the arguments bundle that newInstance fills.
	 */
	public SearchFriendDetailFragment(String fragmentType) {
		mFragmentType = fragmentType;
	}

	public static SearchFriendDetailFragment newInstance(String type, String nowuid) {
		SearchFriendDetailFragment f = new SearchFriendDetailFragment(type);
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putString("nowuid", nowuid);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs an arguments bundle such as newInstance sets; both values are read here, before
		// initView builds the model from them.
		mFragmentType = getArguments().getString("type");
		mNowUid = getArguments().getString("nowuid");
	}

	@Override
	public void initView() {
	// Arms showData, so the first visible resume or visibility change after the views exist loads
	// cache and network data.
	isInit=true;
		mListModel = new SearchFriendListModel(mFragmentType, mNowUid);
		mTipsOfNewMessage = TipsOfNewMessage.getInstance();
		initFooterView();

		mPullToRefreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.search_friend_xListView);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		
		mListView.addFooterView(mFooterView);
		
		// The image is created for every type but is set as the empty view only for the get_focus
		// list.
		ImageView emptyView = new ImageView(mContext);
		emptyView.setImageResource(R.drawable.empty_image_frienddynamic);
		if ("get_focus".equals(mFragmentType)) {
			mPullToRefreshListView.setEmptyView(emptyView);
		}
		mProvider = new WWListViewProvider(mContext, this);
		mProvider.setRequestListener(this);
		// The provider binds the list view to the model, creates rows with the named view-holder
		// class, and reports request results through this fragment's RequestListener methods.
		mProvider.bind(mListView, mListModel,
				SearchFriendListItemViewHolder.class.getName(), null, null);
		
	}

	private void initFooterView() {
		mFooterView = LayoutInflater.from(mContext).inflate(
				R.layout.view_footer_loading, null);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(SearchFriendDetailFragment.class.getName());
		// Resume loads only when this page is the visible one; after its first run, showData does
		// nothing.
		if(getUserVisibleHint())
		{
			showData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SearchFriendDetailFragment.class.getName());
	

	}
	
	@Override
	public boolean getUserVisibleHint() {
		return super.getUserVisibleHint();
	}
	@Override
	//	   		根据viewpager当前显示的页来判断哪个fragment的食物可见
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only becoming visible loads; hiding the page does nothing.
		if(isVisibleToUser)
		{
			showData();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	/**
	 * Shows cached data once and requests the first page.
	 */
	private void showData() {
		
		// Example: the page becomes visible after initView, cached text under the model's key
		// fills page 0 at once, page 0 is requested, and isInit turns false so that later resumes
		// or visibility changes skip this block.
		if(isInit)
		{
			String searchFriendCache = DiskCacheManager.getInstance().getValueByKey(
					mListModel.getCacheKey());
	// An empty or missing cache entry goes straight to the network request.
	if (!TextUtils.isEmpty(searchFriendCache)) {
		mListModel.setFriendListView(0, searchFriendCache);
		mProvider.notifyDataSetChanged();
	}
	mProvider.requestData(0);	
	isInit=false;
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
	public void onGetSuccess(DataTask task) {
		// The unread counters are pushed first, so they are updated even when the status is -1.
		setNewsPrompted();
		HttpDataTask httpDataTask = (HttpDataTask) task;
		// The body is decoded with the platform default charset; a body that does not parse leaves
		// json null and the status empty.
		String response = new String(httpDataTask.data);
		JSONObject json = null;
		try {
			json = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String status = json == null ? "" : json.optString("status");
		// Status "-1" shows the server's info text, ends the load and stops here.
		if ("-1".equals(status)) {
			Toast.makeText(mContext, json.optString("info"), Toast.LENGTH_SHORT).show();
			onLoadComplete();
			return;
		}
		// Any status other than -1, including an empty one, only ends the refresh and progress
		// indicators.
		onLoadComplete();
	
		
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
		// Example: mStart 20 and total 45 give 1, so the provider loads the next page; mStart 45
		// and total 45 give 0 and the no-more-data message.
		long status = footViewCtrl();
		if (-1 == status) {// 请先下拉刷新
			Toast.makeText(mContext, "请先下拉刷新数据咯!", Toast.LENGTH_SHORT).show();
		} else if (0 == status) {// 已经没有数据咯
			Toast.makeText(mContext, "亲，已经没有数据咯!",  Toast.LENGTH_SHORT).show();
		} else if (1 == status) {// 可以加载下一页
			mProvider.onClickPullUpView();
		}
	}

	private long footViewCtrl() {
		// Gives 1 while mStart is below total, otherwise 0.
		return (mListModel.mStart < mListModel.total ? 1 : 0);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down hands the reload to the provider; onGetSuccess later ends the refresh
		// animation.
		mProvider.onClickPullDownView();
	}
	/**
	 * Ends both the progress indicator and the pull-to-refresh animation; called on each status
	 * path of onGetSuccess.
	 */
	private void onLoadComplete() {
		hideProgress();
		mPullToRefreshListView.onRefreshComplete();
	}

	private void setNewsPrompted() {
		// The eight counters come from the model's fields; setTips runs after all of them are set.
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
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows without a data object, such as the added footer, give null and are ignored; the
		// same uid opens the profile and is logged as a profile visit.
		SearchFriendListModel.SearchFriendItem friends = (SearchFriendListModel.SearchFriendItem) parent
				.getItemAtPosition(position);
		if (friends != null) {
			UserProfileActivity.launch(mContext, "" + friends.getUid());
			UmengEventUtils.visitProfile(mContext, "" + friends.getUid());
		}
	}

	
}
