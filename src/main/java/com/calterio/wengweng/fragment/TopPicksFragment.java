/*
 * Shows a pull-to-refresh list of picks with an auto-scrolling image gallery as the list header,
 * both fed from one PickListModel. initView builds the views, binds the model to a
 * WWListViewProvider and loads cached list text. The first network request for page 0 fires only
 * once the view exists and the user can see the page, whether onResume or setUserVisibleHint comes
 * last. A successful request refills the gallery from the model's activityList, shows or hides the
 * loading footer from nextPage, ends the spinner and copies the model's unread counts into the
 * shared TipsOfNewMessage.
 */
package com.calterio.wengweng.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.fo.export.action.foAction;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.util.DLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.base.BaseFragment;
import com.calterio.wengweng.base.RequestListener;
import com.calterio.wengweng.base.WWListViewProvider;
import com.calterio.wengweng.model.PickActivity;
import com.calterio.wengweng.model.PickListModel;
import com.calterio.wengweng.model.tips.TipsOfNewMessage;
import com.calterio.wengweng.ui.PickListItemViewHolder;
import com.calterio.wengweng.utils.CacheTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class TopPicksFragment extends BaseFragment implements
		RequestListener,
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener,CacheTask.OnCacheTaskListener {

	/**
	 * Used by ImagePageAdapter to load each gallery page's picture from its urlpic.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Single source of data: the provider reads the list items, the gallery reads activityList,
	 * paging reads nextPage and the tips read the unread counts.
	 */
	private PickListModel mListModel;
	private WWListViewProvider mProvider;
	private TipsOfNewMessage mTipsOfNewMessage;

	/**
	 * Set in initView and cleared by firstShowRequestData, so the first request is made once per
	 * created view.
	 */
	private boolean isFirstCreateView = false;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private View mFooterView;

	private View mGallayView;
	private AutoScrollViewPager mViewPage;
	private CirclePageIndicator mIndicator;
	/**
	 * Holds mViewPageItems by reference, so initPageItems refills that list in place rather than
	 * replacing it.
	 */
	private ImagePageAdapter mViewPageAdapter;
	// 图片集合
	private ArrayList<PickActivity> mViewPageItems;
	/**
	 * Raw cached list text, held until onMainThreadExecute parses it on the main thread.
	 */
	private String mListCache;

	public static TopPicksFragment newInstance() {
		return new TopPicksFragment();
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_channel;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		// Lets firstShowRequestData issue the first request as soon as this fragment is also
		// visible.
		isFirstCreateView = true;
		mTipsOfNewMessage = TipsOfNewMessage.getInstance();

		mViewPageItems = new ArrayList<PickActivity>();
		mListModel = new PickListModel();
		// The footer must exist before addFooterView below attaches it.
		initFooterView();

		mPullToRefreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.channel_xListView);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);

		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.addFooterView(mFooterView); // 增加底部加载布局
		View headerView = LayoutInflater.from(mContext).inflate(
				R.layout.top_pick_header, null);
		mListView.addHeaderView(headerView); // 增加蹭头布局
		initHeaderView(headerView);

		// The gallery is built from whatever activityList the new model holds; onGetSuccess
		// refills it after each successful request.
		initGalleryData();

		mProvider = new WWListViewProvider(mContext, this);
		mProvider.setRequestListener(this);
		// Rows use PickListItemViewHolder; the provider reports back through this fragment's
		// RequestListener methods.
		mProvider.bind(mListView, mListModel,PickListItemViewHolder.class.getName(), null, null);

		// The cached string arrives in onBackgroundCache, and onMainThreadExecute parses it as
		// page 0 of the model (the list's adapter reads modelItemList) and redraws the list.
		readCacheData("pick_list_model", this);
	}

	private void initFooterView() {
		mFooterView = LayoutInflater.from(mContext).inflate(
				R.layout.view_footer_loading, null);
	}

	private void initHeaderView(View view) {
		mGallayView = view.findViewById(R.id.top_pick_image_gallery);
		mViewPage = (AutoScrollViewPager) mGallayView
				.findViewById(R.id.image_gallery_viewpage);
		// One page advance every 5000 ms, with each swipe animation stretched by a factor of
		// three.
		mViewPage.setInterval(5 * 1000);
		mViewPage.setScrollDurationFactor(3);
		mIndicator = (CirclePageIndicator) mGallayView
				.findViewById(R.id.image_gallery_viewpage_indicator);
	}

	/**
	 * Shared end of the success and failure paths: hides the progress shown by
	 * firstShowRequestData and stops the pull-to-refresh spinner.
	 */
	private void onLoadComplete() {
		hideProgress();
		mPullToRefreshListView.onRefreshComplete();
	}

	@Override
	public void onGetStarted(DataTask task) {
	}

	@Override
	public void onGetSuccess(DataTask task) {
		// Gallery first, then the indicator, so its dot count matches the new page count.
		initPageItems();
		mViewPageAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();

		// Footer visibility follows the nextPage value in the new response.
		footViewCtrl();
		onLoadComplete();
		// Publishes the response's unread counts to the shared TipsOfNewMessage.
		setNewsPrompted();
	}

	@Override
	public void onChangeData() {
	}

	@Override
	public void onGetFailed(DataTask task) {
		Toast.makeText(mContext, "网络访问失败,请重新刷新!", Toast.LENGTH_SHORT).show();
		// A failed request leaves the list and gallery as they were; only the spinner stops.
		onLoadComplete();
	}

	/**
	 * Clears and refills the same list object because the adapter and click handler both keep a
	 * reference to it.
	 */
	private void initPageItems() {
		mViewPageItems.clear();
		mViewPageItems.addAll(mListModel.activityList);
	}

	private void initGalleryData() {
		initPageItems();
		mViewPageAdapter = new ImagePageAdapter(mContext, mViewPageItems,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Taps are ignored while the gallery is empty, since there is no item at
						// the current position.
						if (mViewPage != null && mViewPageItems != null && mViewPageItems.size()>0) {
							int location = mViewPage.getCurrentItem();
							String title = mViewPageItems.get(location).getTitle();
							String url = mViewPageItems.get(location).getUrl();
							String urlpic = mViewPageItems.get(location).getUrlpic();

							DLog.e("huwei", "--topfragment picurl=="+urlpic);
							// When no action matches the url the tap does nothing; otherwise the
							// action runs with the title and picture url in a bundle.
							foAction.ActionObject ao = foAction.getInstance().actionObjectWithUrl(url);
							Bundle bundle = new Bundle();
							bundle.putString("wengtitle", title);
							bundle.putString("urlpic", urlpic);
							if (ao != null) {
								ao.perform(mContext, bundle);
							}
						}

					}
				});
		mViewPage.setAdapter(mViewPageAdapter);
		mIndicator.setViewPager(mViewPage);
		mViewPage.startAutoScroll();
	}

	@Override
	public void onLastItemVisible() {
		// footViewCtrl updates the footer and returns nextPage, or -1 when there is no model: -1
		// asks the user to pull down first, 0 means everything is loaded, 1 requests the next
		// page, and any other value does nothing.
		long status = footViewCtrl();
		if (-1 == status) {
			Toast.makeText(mContext, "请先下拉刷新数据咯!", Toast.LENGTH_SHORT).show();
		} else if (0 == status) {
			// 已全部加载
		} else if (1 == status) {
			mProvider.onClickPullUpView();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mProvider.onClickPullDownView();
	}

	/**
	 * Footer shows only when nextPage is 1 and hides when it is 0; other values leave it as it
	 * was. Example: after the last page nextPage is 0, so the footer hides and onLastItemVisible
	 * makes no request.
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
		MobclickAgent.onPageStart(TopPicksFragment.class.getName());
		// Covers a fragment that is already visible when it resumes.
		firstShowRequestData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TopPicksFragment.class.getName());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Covers a fragment that becomes visible after its view was made; before initView the flag
		// is false, so nothing happens.
		firstShowRequestData();
	}

	/**
	 * 第一次创建View，显示数据时调用此方法，刷新fragment时，不再调用
	 */
	private void firstShowRequestData() {
		// The flag proves initView ran (so the provider exists) and the hint proves the user sees
		// the page; clearing the flag first keeps later resumes from requesting again.
		if (isFirstCreateView && getUserVisibleHint()) {
			isFirstCreateView = false;
			showProgress();
			mProvider.requestData(0);
		}
	}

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
	 * Gallery pager over the shared PickActivity list; each page is an inflated image view, and
	 * every page shares one tap listener that finds its item through the pager's current position.
	 */
	private class ImagePageAdapter extends PagerAdapter {
		private Context mContext;
		private List<PickActivity> mList;
		private View.OnClickListener mListener;

		public ImagePageAdapter(Context c, List<PickActivity> list,
				View.OnClickListener listener) {
			mContext = c;
			mList = list;
			mListener = listener;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		// Every page is built anew on notifyDataSetChanged, so a refresh shows the new items.
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so matching is by identity.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// Only an empty or null list skips this branch and returns null, and getCount is 0 for
			// both.
			if (mList != null && mList.size() != 0) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.image_gallery_item_view, null);
				view.setOnClickListener(mListener);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.auto_gallery_image);
				// Pages with an empty picture url are added without loading an image.
				if (!TextUtils.isEmpty(mList.get(position).getUrlpic()) ) {
					imageLoader.displayImage(mList.get(position).getUrlpic(),
							imageView, WengApplication
									.getInstance().wengImageOptions);
				}
				container.addView(view);
			}
			return view;
		}

	}

	@Override
	public void onBackgroundCache(String listCache) {
		mListCache = listCache;
	}

	@Override
	public void onMainThreadExecute() {
		// With no cache the model is left unparsed, but the list is still redrawn.
		if (mListModel != null && mListCache != null) {
			mListModel.setMddListView(0, mListCache);
		}
		if(mProvider != null){
			mProvider.notifyDataSetChanged();
		}
	}
}
