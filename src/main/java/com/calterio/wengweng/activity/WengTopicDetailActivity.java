/*
 * Shows an activity detail screen for one topic. The top of the screen is a header with a banner,
 * a title, a description that can be expanded, a countdown and a join button. Below it is a
 * pull-to-refresh list that switches among up to three tabs. onCreate reads the intent extras, and
 * initView builds the header, attaches the newest-tab adapter and requests that tab's first page.
 * The first successful newest response fills the header, and setActivityTitle then builds up to
 * two ranking tabs from the activity's ext list and requests their first pages. Each tab pairs a
 * model with an adapter that copies the model's list on notifyDataSetChanged, and activityState
 * picks which pair refresh, paging and the list use.
 */
package com.calterio.wengweng.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.ModelItem;
import com.fo.export.util.DensityUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.publish.CameraActivity;
import com.calterio.wengweng.api.WengShareAPI;
import com.calterio.wengweng.base.BaseFragmentActivity;
import com.calterio.wengweng.model.MostPoupularActivityModel;
import com.calterio.wengweng.model.NewestActivityModel;
import com.calterio.wengweng.model.ShareModel;
import com.calterio.wengweng.model.weng.Weng;
import com.calterio.wengweng.utils.UmengEventUtils;
import com.calterio.wengweng.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener, request observer and pull-to-refresh listener. Every
 * HttpDataTask sent by requestHttpData reports back through DataObserver to the onRequest
 * callbacks below.
 */
public class WengTopicDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener, DataObserver.DataRequestObserver,
		PullToRefreshBase.OnLastItemVisibleListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Extra key for the topic string, read with getStringExtra into mTopic and passed to the
	 * models and to CameraActivity.
	 */
	public static final String WENG_TOPIC = "weng_topic";
	public static final String WENG_EXT = "weng_ext";

	/**
	 * Extra keys written by launch. onCreate reads the url, wengtitle, des and imageurl values
	 * back into the fields below, which shareEvnets turns into the share content.
	 */
	public static final String INTENT_PARAM_TITLE = "title";
	public static final String INTENT_PARAM_URL = "url";
	public static final String INTENT_PARAM_SHARE = "ishare";
	public static final String INTENT_PARAM_WENGTITLE = "wengtitle";
	public static final String INTENT_PARAM_DES = "des";
	public static final String INTENT_PARAM_IMAGEURL = "imageurl";
	public static final String INTENT_PARAM_TOPICNAME = "intent_param_topicname";
	private String url;
	private String wengTitle;
	private String des;
	private String imageUrl;

	/**
	 * Tab indices. activityState holds the visible one and is passed to requestHttpData,
	 * setButtonState and footViewCtrl.
	 */
	private static final int ACTIVITY_FIRST = 0;
	private static final int ACTIVITY_SECOND = 1;
	private static final int ACTIVITY_THIRD = 2;
	private int activityState = ACTIVITY_FIRST;

	private View mHeaderView;

	private TextView mListHeaderTitle;
	private TextView mListHeaderContent;
	private ImageView mListHeaderImage;
	private ImageView mListHeaderContentControlImage;

	private View mFirstListTitleView;
	private View mSecondListTitleView;
	private View mThirdListTitleView;

	/**
	 * Tab labels. Index 0 is the fixed newest label, and indices 1 and 2 are the ext names.
	 * setActivityTitle rebuilds the list and reads indices 1 and 2 for the second and third tab
	 * titles.
	 */
	private List<String> CONTENT = new ArrayList<String>();

	private ListView mListView;
	private View mFirstListLayout;
	private View mSecondListLayout;
	private View mThirdListLayout;

	private TextView mFirstListTitle;
	private TextView mSecondListTitle;
	private TextView mThirdListTitle;

	/**
	 * The second and third adapters are typed as BaseAdapter because each may be either ranking
	 * adapter, depending on its ext type. onRequestSuccess uses instanceof on them to route
	 * responses.
	 */
	private NewestActivityAdapter mNewestActivityAdapter;
	private BaseAdapter mActivitySecondAdapter;
	private BaseAdapter mActivityThirdAdapter;
	private NewestActivityModel mNewestActivityModel;
	/**
	 * Lets only the first successful newest response build the header and the extra tabs. Later
	 * refreshes and pages of the newest tab do not recreate the ranking models, which would reset
	 * their lists.
	 */
	private boolean isFirstRequestNewestActivity = true;
	private MostPoupularActivityModel mActivitySecondModel;
	private MostPoupularActivityModel mActivityThirdModel;

	private String mTopic = "";
	private TextView mTopTimeText;
	private TextView mParticipateText;
	private TextView mTopCenterText;
	private ImageView mTopBackImage;
	private ImageView mTopShareImage;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private PullToRefreshListView mPullRefreshListView;

	private boolean isShowContentAll = false;

	/**
	 * Scroll state saved from the tab being left and restored on the tab being shown. It is one
	 * pair shared by all tabs, and ListView positions count the header view as position 0.
	 */
	private int position = 0;
	private int offset = 0;

	/**
	 * Guards setAtivityHeader so its body runs once.
	 */
	private boolean isFirstSetHeader = true;

	/**
	 * Created in setAtivityHeader only when an end time is present, so it stays null otherwise.
	 * onDestroy checks for that.
	 */
	private TimeCount mTime;

	/**
	 * Does nothing when context is null. Otherwise it packs every argument under the keys above
	 * and starts this activity.
	 */
	public static void launch(Context context, String topic, String title,
			String url, boolean isShare, String wengTitle, String des,
			String imageUrl) {
		if (context != null) {
			Intent intent = new Intent(context, WengTopicDetailActivity.class);
			intent.putExtra(WENG_TOPIC, topic);
			intent.putExtra(INTENT_PARAM_TITLE, title);
			intent.putExtra(INTENT_PARAM_URL, url);
			intent.putExtra(INTENT_PARAM_SHARE, isShare);
			intent.putExtra(INTENT_PARAM_WENGTITLE, wengTitle);
			intent.putExtra(INTENT_PARAM_DES, des);
			intent.putExtra(INTENT_PARAM_IMAGEURL, imageUrl);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weng_topic);

		// The progress shown here is hidden by onLoadComplete after a successful response.
		mTopic = getIntent().getStringExtra(WENG_TOPIC);
		url = getIntent().getExtras().getString(INTENT_PARAM_URL);
		wengTitle = getIntent().getExtras().getString(INTENT_PARAM_WENGTITLE);
		des = getIntent().getExtras().getString(INTENT_PARAM_DES);
		imageUrl = getIntent().getExtras().getString(INTENT_PARAM_IMAGEURL);
		showProgress();
		// Passing true makes initView look up and wire the share button. setAtivityHeader reveals
		// it later.
		initView(true);
	}

	private void initView(boolean isShare) {

		// The model must exist before the newest adapter, because the adapter keeps a reference to
		// the model's modelItemList.
		mNewestActivityModel = new NewestActivityModel();

		mTopBackImage = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		mTopBackImage.setImageResource(R.drawable.btn_back_selector);
		mTopBackImage.setOnClickListener(this);

		mTopCenterText = (TextView) findViewById(R.id.topbar_centertext);
		mTopCenterText.setText("活动详情");
		if (isShare) {
			mTopShareImage = (ImageView) findViewById(R.id.topbar_rightbutton_image);
			mTopShareImage.setImageResource(R.drawable.icon_share);
			mTopShareImage.setOnClickListener(this);
			// Kept hidden until setAtivityHeader finds a non-empty share_url.
			mTopShareImage.setVisibility(View.GONE);
		}

		LayoutInflater listHeaderLayout = LayoutInflater.from(this);

		// Inflated without a parent and added below as a list header, so it scrolls with the rows.
		mHeaderView = listHeaderLayout.inflate(
				R.layout.weng_topic_detail_header, null);

		mTopTimeText = (TextView) mHeaderView
				.findViewById(R.id.weng_topic_detail_list_top_time);

		mListHeaderImage = (ImageView) mHeaderView
				.findViewById(R.id.weng_topic_detail_list_header_image);
		mListHeaderTitle = (TextView) mHeaderView
				.findViewById(R.id.weng_topic_detail_list_header_title);

		mListHeaderContent = (TextView) mHeaderView
				.findViewById(R.id.weng_topic_detail_list_header_content);
		mListHeaderContent.setOnClickListener(this);
		mListHeaderContentControlImage = (ImageView) mHeaderView
				.findViewById(R.id.weng_topic_detail_list_header_content_control_image);

		mParticipateText = (TextView) mHeaderView
				.findViewById(R.id.participate_the_activity);
		mParticipateText.setOnClickListener(this);

		mFirstListLayout = mHeaderView
				.findViewById(R.id.first_list_title_layout);
		mSecondListLayout = mHeaderView
				.findViewById(R.id.second_list_title_layout);
		mThirdListLayout = mHeaderView
				.findViewById(R.id.third_list_title_layout);

		mFirstListTitle = (TextView) mHeaderView
				.findViewById(R.id.first_list_title);
		mSecondListTitle = (TextView) mHeaderView
				.findViewById(R.id.second_list_title);
		mThirdListTitle = (TextView) mHeaderView
				.findViewById(R.id.third_list_title);

		mFirstListTitleView = mHeaderView.findViewById(R.id.first_list_title_view);
		mSecondListTitleView = mHeaderView.findViewById(R.id.second_list_title_view);
		mThirdListTitleView = mHeaderView.findViewById(R.id.third_list_title_view);

		mFirstListLayout.setOnClickListener(this);
		mSecondListLayout.setOnClickListener(this);
		mThirdListLayout.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.weng_topic_detail_listview);
		mListView = mPullRefreshListView.getRefreshableView();
		// Added before setAdapter, which older platform ListView versions require for header
		// views.
		mListView.addHeaderView(mHeaderView);

		mPullRefreshListView.setOnLastItemVisibleListener(this);

		mPullRefreshListView.setOnRefreshListener(this);

		mNewestActivityAdapter = new NewestActivityAdapter(this,
				mNewestActivityModel.modelItemList);

		mListView.setAdapter(mNewestActivityAdapter);

		// Only the newest tab is requested here. The ranking tabs are requested from
		// setActivityTitle once the first response describes them.
		requestHttpData(0, ACTIVITY_FIRST);

		// This call also sets the newest adapter again and restores position 0 with offset 0, the
		// initial field values.
		setButtonState(ACTIVITY_FIRST);

	}

	/**
	 * type becomes the task's requestType. It is 0 for the first page and for pull-to-refresh, and
	 * 1 for the next page. activityIndex picks the model. The second and third models exist only
	 * after setActivityTitle has created them. The observer is registered under task.index before
	 * the request is sent, so the result is reported back to this activity.
	 */
	private void requestHttpData(int type, int activityIndex) {
		HttpDataTask task = new HttpDataTask();
		task.requestType = type;
		if (ACTIVITY_FIRST == activityIndex) {
			mNewestActivityModel.setTopic(mTopic);
			mNewestActivityModel.buildLVWRequestTask(task);
		} else if (ACTIVITY_SECOND == activityIndex) {
			mActivitySecondModel.buildLVWRequestTask(task);
		} else if (ACTIVITY_THIRD == activityIndex) {
			mActivityThirdModel.buildLVWRequestTask(task);
		}
		DataObserver.getInstance().addRequestObserver(this,
				task.index);
		WengApplication.getInstance().WengHttpProvider.request(task);
	}

	/**
	 * Colours the chosen tab's title orange and shows its indicator view, while the other two
	 * titles turn gray and lose their indicators. It then records the tab in activityState, swaps
	 * the list adapter, and scrolls the new content to the saved position and offset.
	 */
	private void setButtonState(int activityIndex) {
		switch (activityIndex) {
		case ACTIVITY_FIRST:
			mFirstListTitle.setTextColor(getResources().getColor(
					R.color.base_orange));
			mFirstListTitleView.setVisibility(View.VISIBLE);
			mSecondListTitle.setTextColor(getResources().getColor(
					R.color.gray_text));
			mSecondListTitleView.setVisibility(View.GONE);
			mThirdListTitle.setTextColor(getResources().getColor(
					R.color.gray_text));
			mThirdListTitleView.setVisibility(View.GONE);
			activityState = ACTIVITY_FIRST;
			mListView.setAdapter(mNewestActivityAdapter);

			mListView.setSelectionFromTop(position, offset);
			break;
		case ACTIVITY_SECOND:
			mFirstListTitle.setTextColor(getResources().getColor(
					R.color.gray_text));
			mFirstListTitleView.setVisibility(View.GONE);
			mSecondListTitle.setTextColor(getResources().getColor(
					R.color.base_orange));
			mSecondListTitleView.setVisibility(View.VISIBLE);
			mThirdListTitle.setTextColor(getResources().getColor(
					R.color.gray_text));
			mThirdListTitleView.setVisibility(View.GONE);
			activityState = ACTIVITY_SECOND;
			mListView.setAdapter(mActivitySecondAdapter);
			mListView.setSelectionFromTop(position, offset);
			break;
		case ACTIVITY_THIRD:
			mFirstListTitle.setTextColor(getResources().getColor(
					R.color.gray_text));
			mFirstListTitleView.setVisibility(View.GONE);
			mSecondListTitle.setTextColor(getResources().getColor(
					R.color.gray_text));
			mSecondListTitleView.setVisibility(View.GONE);
			mThirdListTitle.setTextColor(getResources().getColor(
					R.color.base_orange));
			mThirdListTitleView.setVisibility(View.VISIBLE);
			activityState = ACTIVITY_THIRD;
			mListView.setAdapter(mActivityThirdAdapter);
			mListView.setSelectionFromTop(position, offset);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches every clickable view wired in initView by its id.
		int id = v.getId();
		switch (id) {
		case R.id.topbar_leftbutton_image:
			finish();
			break;
		case R.id.topbar_rightbutton_image:
			shareEvnets();
			break;
		case R.id.weng_topic_detail_list_header_content:
			// Toggles the description between a fixed collapsed height and its full height.
			// Starting collapsed, a tap sets WRAP_CONTENT with the collapse icon, and the next tap
			// sets 60dp with the expand icon. The flag is flipped after the branch, so it records
			// the new state.
			RelativeLayout.LayoutParams mContentLayoutParams = (RelativeLayout.LayoutParams) mListHeaderContent
					.getLayoutParams();
			if (!isShowContentAll) {
				mContentLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				mListHeaderContentControlImage
						.setImageResource(R.drawable.icon_act_collepse_button);
			} else {
				mContentLayoutParams.height = DensityUtil.dip2px(60);
				mListHeaderContentControlImage
						.setImageResource(R.drawable.icon_act_expand_button);
			}
			isShowContentAll = !isShowContentAll;
			mListHeaderContent.setLayoutParams(mContentLayoutParams);
			break;
		case R.id.first_list_title_layout:
			// The first visible position and its child's top are saved before the adapter swap.
			// Example: row 3 with top -40 reopens with row 3 starting 40px above the list top.
			position = mListView.getFirstVisiblePosition();
			offset = mListView.getChildAt(0).getTop();
			setButtonState(ACTIVITY_FIRST);
			break;
		case R.id.second_list_title_layout:
			position = mListView.getFirstVisiblePosition();
			offset = mListView.getChildAt(0).getTop();
			setButtonState(ACTIVITY_SECOND);
			break;

		case R.id.third_list_title_layout:
			position = mListView.getFirstVisiblePosition();
			offset = mListView.getChildAt(0).getTop();
			setButtonState(ACTIVITY_THIRD);
			break;
		case R.id.participate_the_activity:
			// Opens the camera screen for this topic and logs the visit.
			CameraActivity.launch(WengTopicDetailActivity.this, mTopic);
			UmengEventUtils.visitCamera(WengTopicDetailActivity.this);
			break;

		default:
			break;
		}
	}

	/**
	 * Builds share content from the launch extras. The text falls back to the weng title when des
	 * is null or empty.
	 */
	private void shareEvnets() {
		ShareModel sm = new ShareModel();
		sm.title = wengTitle;
		sm.titleUrl = url;
		sm.imageUrl = imageUrl;

		if (TextUtils.isEmpty(des)) {
			sm.text = wengTitle;
		} else {
			sm.text = des;
		}
		WengShareAPI.getInstance().showShare(this, sm, 2);
	}

	protected void onResume() {
		super.onResume();
		// Page start and end calls are paired across onResume and onPause so the analytics library
		// times this screen.
		MobclickAgent.onPageStart(WengTopicDetailActivity.class.getName());
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(WengTopicDetailActivity.class.getName());
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		// Cancelling the countdown stops onTick and onFinish from touching the header views after
		// the activity is destroyed.
		super.onDestroy();
		if (mTime != null) {
			mTime.cancel();
		}
	}

	/**
	 * Each row of the newest tab shows two wengs side by side. listItems is the model's live list,
	 * while mAdapterListItems is a snapshot the list reads, refreshed only by
	 * notifyDataSetChanged.
	 */
	private class NewestActivityAdapter extends BaseAdapter {

		private List<ModelItem> listItems = null;
		private List<ModelItem> mAdapterListItems = new ArrayList<ModelItem>();
		private Context mContext;

		// 初始化，将试图对象和列表数据传递进adapter
		public NewestActivityAdapter(Context c, List<ModelItem> listItems) {
			mContext = c;
			this.listItems = listItems;
		}

		@Override
		public int getCount() {
			return mAdapterListItems == null ? 0 : mAdapterListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mAdapterListItems == null ? null : mAdapterListItems
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			// The snapshot is copied before super.notifyDataSetChanged, so getCount and getView
			// already see the new data when the ListView queries again.
			mAdapterListItems.clear();
			mAdapterListItems.addAll(listItems);
			super.notifyDataSetChanged();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final NewestActivityViewHolder holder;
			// A fresh row inflates the layout and stores its views in a holder tag. A recycled row
			// reuses that holder, so every field must be rebound for the new position.
			if (view == null) {
				LayoutInflater mainLayout = LayoutInflater.from(mContext);
				view = mainLayout.inflate(R.layout.newest_activity_item_layout,
						null);
				holder = new NewestActivityViewHolder();
				holder.ivGridItemImageLeft = (ImageView) view
						.findViewById(R.id.newest_activity_item_imageview_left);
				holder.civGridUserAvaterLeft = (CircleImageView) view
						.findViewById(R.id.newest_activity_item_avatar_left);
				holder.tvUnameLeft = (TextView) view
						.findViewById(R.id.newest_activity_item_uname_left);
				holder.tvPtimeLeft = (TextView) view
						.findViewById(R.id.newest_activity_item_ptime_left);
				holder.ivGridItemImageRight = (ImageView) view
						.findViewById(R.id.newest_activity_item_imageview_right);
				holder.civGridUserAvaterRight = (CircleImageView) view
						.findViewById(R.id.newest_activity_item_avatar_right);
				holder.tvUnameRight = (TextView) view
						.findViewById(R.id.newest_activity_item_uname_right);
				holder.tvPtimeRight = (TextView) view
						.findViewById(R.id.newest_activity_item_ptime_right);
				view.setTag(holder);
			} else {
				holder = (NewestActivityViewHolder) view.getTag();
			}
			// The cast requires the newest model to fill its list with NewestActivityListModelItem
			// rows.
			NewestActivityModel.NewestActivityListModelItem item = (NewestActivityModel.NewestActivityListModelItem) mAdapterListItems
					.get(position);
			if (item != null) {
				final Weng wengLeft = item.wengLeft;
				if (wengLeft != null) {
					holder.tvPtimeLeft.setText(wengLeft.getPtime());
					holder.tvUnameLeft.setText(wengLeft.getUserinfo()
							.getUname());
					imageLoader.displayImage(wengLeft.getUserinfo().getUlogo(),
							holder.civGridUserAvaterLeft, WengApplication
									.getInstance().avatarImageOptions);
					// Listeners are replaced on each bind and capture this row's weng, so a
					// recycled view opens the weng it now shows.
					holder.civGridUserAvaterLeft
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									long uid = wengLeft.getUserinfo().getUid();
									UserProfileActivity.launch(mContext, uid
											+ "");
									UmengEventUtils.visitProfile(mContext, uid
											+ "");
								}
							});
					// The first picture in the weng's content array is used as the cell image.
					imageLoader.displayImage(wengLeft.getContent()[0].getPurl(),
							holder.ivGridItemImageLeft, WengApplication
									.getInstance().wengImageOptions);
					holder.ivGridItemImageLeft
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									WengDetailActivity.launch(mContext,
											wengLeft);
									UmengEventUtils.clickWengDetail(mContext);
								}
							});
				}
				final Weng wengRight = item.wengRight;
				if (wengRight != null) {
					holder.tvPtimeRight.setText(wengRight.getPtime());
					holder.tvUnameRight.setText(wengRight.getUserinfo()
							.getUname());
					imageLoader.displayImage(wengRight.getUserinfo()
							.getUlogo(), holder.civGridUserAvaterRight,
							WengApplication.getInstance().avatarImageOptions);
					holder.civGridUserAvaterRight
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									long uid = wengRight.getUserinfo().getUid();
									UserProfileActivity.launch(mContext, uid
											+ "");
									UmengEventUtils.visitProfile(mContext, uid
											+ "");
								}
							});
					imageLoader
							.displayImage(wengRight.getContent()[0].getPurl(),
									holder.ivGridItemImageRight,
									WengApplication.getInstance().wengImageOptions);
					holder.ivGridItemImageRight
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
							WengDetailActivity.launch(mContext, wengRight);
							UmengEventUtils.clickWengDetail(mContext);	
								}
							});
				} else {
					// the last row of an odd count: an empty right cell
					holder.tvPtimeRight.setText(null);
					holder.tvUnameRight.setText(null);
					// A null URI clears the image, so a recycled view does not keep the previous
					// row's picture. Clearing the listeners makes taps on the blank cell do
					// nothing.
					imageLoader.displayImage(null, holder.civGridUserAvaterRight);
					imageLoader.displayImage(null, holder.ivGridItemImageRight);
					holder.civGridUserAvaterRight.setOnClickListener(null);
					holder.ivGridItemImageRight.setOnClickListener(null);
				}
			}
			return view;
		}
	}

	/**
	 * Runs its body once, for a non-null item. Each field is applied only when non-empty, so an
	 * empty value leaves the view as inflated.
	 */
	public void setAtivityHeader(NewestActivityModel.ActivityObject activityItem) {
		if (activityItem != null && isFirstSetHeader) {
			if (!TextUtils.isEmpty(activityItem.banner_pic)) {
				imageLoader.displayImage(activityItem.banner_pic,
						mListHeaderImage, WengApplication.getInstance().wengImageOptions);
			}
			if (!TextUtils.isEmpty(activityItem.title)) {
				mListHeaderTitle.setText(activityItem.title);
			}
			if (!TextUtils.isEmpty(activityItem.description)) {
				mListHeaderContent.setText(activityItem.description);
			}
			if (!TextUtils.isEmpty(activityItem.i_etime)) {
				// i_etime is multiplied by 1000 and now is subtracted, giving milliseconds left.
				// Example: an end 3600 seconds ahead gives 3,600,000 ms, ticking once per second.
				// A non-numeric value makes parseLong throw NumberFormatException. A past end
				// gives a negative duration, which CountDownTimer finishes at once through
				// onFinish.
				long time = Long.parseLong(activityItem.i_etime);
				time = time * 1000L - System.currentTimeMillis();
				mTime = new TimeCount(time, 1000L);
				mTime.cancel();
				mTime.start();
				mTopTimeText.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(activityItem.share_url)) {
				// This view exists only because initView was called with isShare true.
				mTopShareImage.setVisibility(View.VISIBLE);
			}
			isFirstSetHeader = false;
		}
	}

	/**
	 * Holds the views of both cells of a newest-tab row, the left and the right.
	 */
	private static class NewestActivityViewHolder {
		ImageView ivGridItemImageLeft;
		CircleImageView civGridUserAvaterLeft;
		TextView tvUnameLeft;
		TextView tvPtimeLeft;
		ImageView ivGridItemImageRight;
		CircleImageView civGridUserAvaterRight;
		TextView tvUnameRight;
		TextView tvPtimeRight;
	}

	/**
	 * Nothing is done when a request is queued or starts. Only success, failure and cancel change
	 * the screen.
	 */
	@Override
	public void onRequestAdded(DataTask task) {
	}

	@Override
	public void onRequestStart(DataTask task) {
	}

	@Override
	public void onRequestSuccess(DataTask task) {
		// Responses are routed by identify. A ranking response goes to the second tab if that
		// tab's model sent it and its adapter has the matching type; otherwise it goes to the
		// third. The second tab is always checked first.
		HttpDataTask httpTask = (HttpDataTask) task;
		if ("get_topic_weng".equals(httpTask.identify)) {
			// The model parses the response into its list, then the adapter copies that list. Only
			// the first success also fills the header and builds the ranking tabs from
			// getActivityItem().
			mNewestActivityModel.parseLVWRequestTask(httpTask);
			mNewestActivityAdapter.notifyDataSetChanged();
			if (isFirstRequestNewestActivity) {
				setAtivityHeader(mNewestActivityModel.getActivityItem());
				setActivityTitle(mNewestActivityModel.getActivityItem().extList);
				isFirstRequestNewestActivity = false;
			}
		} else if ("get_topic_weng_tops".equals(httpTask.identify)) {
			if (mActivitySecondAdapter instanceof WengMostPopularTopicAdapter
					&& httpTask.canceler == mActivitySecondModel) {
				mActivitySecondModel.parseLVWRequestTask(httpTask);
				mActivitySecondAdapter.notifyDataSetChanged();
			} else if (mActivityThirdAdapter instanceof WengMostPopularTopicAdapter) {
				mActivityThirdModel.parseLVWRequestTask(httpTask);
				mActivityThirdAdapter.notifyDataSetChanged();
			}
		} else if ("get_topic_user_tops".equals(httpTask.identify)) {
			if (mActivitySecondAdapter instanceof UserMostPopularTopicAdapter
					&& httpTask.canceler == mActivitySecondModel) {
				mActivitySecondModel.parseLVWRequestTask(httpTask);
				mActivitySecondAdapter.notifyDataSetChanged();
			} else if (mActivityThirdAdapter instanceof UserMostPopularTopicAdapter) {
				mActivityThirdModel.parseLVWRequestTask(httpTask);
				mActivityThirdAdapter.notifyDataSetChanged();
			}
		}

		// Runs for every success, including an identify that matches no branch. It hides the
		// progress view and ends the pull-to-refresh indicator.
		onLoadComplete();
	}

	/**
	 * Example: two ext entries, A with type 1 and B with type 2, give the labels newest, A, B. The
	 * second tab then gets a weng ranking adapter and the third a user ranking adapter, and each
	 * requests page 0. An empty list shows only the newest tab, and entries after the second are
	 * not turned into tabs.
	 */
	private void setActivityTitle(List<NewestActivityModel.ActivityObject.Ext> extList) {
		CONTENT.clear();
		CONTENT.add("最新");
		for (int i = 0; i < extList.size(); i++) {
			CONTENT.add(extList.get(i).name);
		}
		mFirstListLayout.setVisibility(View.VISIBLE);
		mListHeaderContentControlImage.setVisibility(View.VISIBLE);
		if (extList.size() > 0) {
			mSecondListLayout.setVisibility(View.VISIBLE);
			mSecondListTitle.setText(CONTENT.get(1));
			mActivitySecondModel = new MostPoupularActivityModel();
			mActivitySecondModel.setTopicName(mTopic);
			// Type 1 selects the weng ranking request and adapter, and type 2 selects the user
			// ranking request and adapter.
			if (1 == extList.get(0).type) {
				mActivitySecondModel.setNetParamT("get_topic_weng_tops");
				mActivitySecondAdapter = new WengMostPopularTopicAdapter(this,
						mActivitySecondModel.modelItemList);
			} else if (2 == extList.get(0).type) {
				mActivitySecondModel.setNetParamT("get_topic_user_tops");
				mActivitySecondAdapter = new UserMostPopularTopicAdapter(this,
						mActivitySecondModel.modelItemList);
			}

			// The request is sent after the adapter is assigned, so onRequestSuccess can match the
			// response by adapter type.
			requestHttpData(0, ACTIVITY_SECOND);
			if (extList.size() > 1) {
				mThirdListLayout.setVisibility(View.VISIBLE);
				mThirdListTitle.setText(CONTENT.get(2));
				mActivityThirdModel = new MostPoupularActivityModel();
				mActivityThirdModel.setTopicName(mTopic);
				if (1 == extList.get(1).type) {
					mActivityThirdModel
							.setNetParamT("get_topic_weng_tops");
					mActivityThirdAdapter = new WengMostPopularTopicAdapter(
							this, mActivityThirdModel.modelItemList);
				} else if (2 == extList.get(1).type) {
					mActivityThirdModel
							.setNetParamT("get_topic_user_tops");
					mActivityThirdAdapter = new UserMostPopularTopicAdapter(
							this, mActivityThirdModel.modelItemList);
				}
				requestHttpData(0, ACTIVITY_THIRD);
			}
		}
	}

	@Override
	public void onRequestFailed(DataTask task) {
		// Shows a retry toast and ends the refresh indicator so the user can pull again.
		Toast.makeText(this, "网络访问失败,请重新刷新!", Toast.LENGTH_SHORT).show();
		if (mPullRefreshListView != null) {
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onRequestCanceled(DataTask task) {
		// A canceled request only ends the refresh indicator, with no message.
		if (mPullRefreshListView != null) {
			mPullRefreshListView.onRefreshComplete();
		}
	}

	private void onLoadComplete() {
		hideProgress();
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * Parses an ext string of entries separated by '|', each written as "name:X,type:Y". Example:
	 * "name:Hot,type:1|name:Stars,type:2" gives Hot with get_topic_weng_tops and Stars with
	 * get_topic_user_tops.
	 */
	public static class Ext {
		String name = "";
		String type = "";
		String net_param_t = "";

		private static Ext makeExtFromString(String extString) {
			Ext extToReturn = new Ext();
			// A piece without exactly one comma returns null, and splitExt still adds that null to
			// the list. replace removes the prefix wherever it appears in the piece, not only at
			// the start.
			String[] extItem = extString.split(",");
			if (2 == extItem.length) {
				extToReturn.name = extItem[0];
				extToReturn.name = extToReturn.name
						.replace("name:", "");
				extToReturn.type = extItem[1];
				extToReturn.type = extToReturn.type.replace(
						"type:", "");
				if ("1".equals(extToReturn.type)) {
					extToReturn.net_param_t = "get_topic_weng_tops";
				} else if ("2".equals(extToReturn.type)) {
					extToReturn.net_param_t = "get_topic_user_tops";
				} else {
					// Any type other than "1" or "2" falls back to the newest-weng request name.
					extToReturn.net_param_t = "get_topic_weng";
				}
			} else {
				extToReturn = null;
			}
			return extToReturn;
		}

		public static void splitExt(String extString, List<Ext> extList) {
			if (!TextUtils.isEmpty(extString)) {
				// The bar is escaped because split takes a regular expression, in which a bare '|'
				// means alternation. An empty or null string adds nothing.
				String[] extFirstStep = extString.split("\\|");
				for (int i = 0; i < extFirstStep.length; i++) {
					extList.add(makeExtFromString(extFirstStep[i]));
				}
			}
		}
	}

	/**
	 * Rows of ranked wengs. Each shows the weng's first picture, its author's name, a sub view,
	 * the favourite count and the rank, and a tap opens the weng. It uses the same snapshot scheme
	 * as the newest adapter.
	 */
	private class WengMostPopularTopicAdapter extends BaseAdapter {

		private List<ModelItem> listItems = null;
		private List<ModelItem> mAdapterListItems = new ArrayList<ModelItem>();
		private Context mContext;

		// 初始化，将试图对象和列表数据传递进adapter
		public WengMostPopularTopicAdapter(Context c, List<ModelItem> listItems) {
			mContext = c;
			this.listItems = listItems;
		}

		@Override
		public int getCount() {
			return mAdapterListItems == null ? 0 : mAdapterListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mAdapterListItems == null ? null : mAdapterListItems
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			mAdapterListItems.clear();
			mAdapterListItems.addAll(listItems);
			super.notifyDataSetChanged();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			if (view == null) {
				LayoutInflater mainLayout = LayoutInflater.from(mContext);
				view = mainLayout.inflate(
						R.layout.item_most_popular_topic_list, null);
				holder = new ViewHolder();
				holder.itemImage = (ImageView) view
						.findViewById(R.id.item_most_popular_topic_icon);
				holder.itemTitle = (TextView) view
						.findViewById(R.id.item_most_popular_topic_name);
				holder.itemTitleSub = (TextView) view
						.findViewById(R.id.item_most_popular_topic_name_subview);
				holder.itemContent = (TextView) view
						.findViewById(R.id.item_most_popular_topic_fav_num);
				holder.itemRightText = (TextView) view
						.findViewById(R.id.item_most_popular_topic_rank);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The cast requires the model's list to hold weng ranking items, which matches the
			// get_topic_weng_tops request set for this adapter.
			final MostPoupularActivityModel.WengMostPopularTopicItem item = (MostPoupularActivityModel.WengMostPopularTopicItem) mAdapterListItems
					.get(position);
			if (item != null) {
				holder.itemImage.setVisibility(View.VISIBLE);
				imageLoader.displayImage(item.mWeng.getContent()[0].getPurl(),
						holder.itemImage, WengApplication.getInstance().wengImageOptions);
				holder.itemTitle.setText(item.mWeng.getUserinfo().getUname());
				holder.itemTitleSub.setVisibility(View.VISIBLE);
				holder.itemContent.setText(item.fav_num + "");
				holder.itemRightText.setText(item.rank);
			}
			// The listener is set on the whole row and captures this position's item.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					WengDetailActivity.launch(mContext, item.mWeng);
					UmengEventUtils.clickWengDetail(mContext);
				}
			});
			return view;
		}

	}

	/**
	 * Rows of ranked users. Each shows the avatar, name, favourite count and rank, and a tap opens
	 * that user's profile.
	 */
	private class UserMostPopularTopicAdapter extends BaseAdapter {

		private List<ModelItem> listItems = null;
		private List<ModelItem> mAdapterListItems = new ArrayList<ModelItem>();
		private Context mContext;

		// 初始化，将试图对象和列表数据传递进adapter
		public UserMostPopularTopicAdapter(Context c, List<ModelItem> listItems) {
			mContext = c;
			this.listItems = listItems;
		}

		@Override
		public int getCount() {
			return mAdapterListItems == null ? 0 : mAdapterListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mAdapterListItems == null ? null : mAdapterListItems
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			mAdapterListItems.clear();
			mAdapterListItems.addAll(listItems);
			super.notifyDataSetChanged();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			if (view == null) {
				LayoutInflater mainLayout = LayoutInflater.from(mContext);
				view = mainLayout.inflate(
						R.layout.item_most_popular_topic_list, null);
				holder = new ViewHolder();
				holder.itemUserImage = (CircleImageView) view
						.findViewById(R.id.item_most_popular_topic_user_icon);
				holder.itemTitle = (TextView) view
						.findViewById(R.id.item_most_popular_topic_name);
				holder.itemContent = (TextView) view
						.findViewById(R.id.item_most_popular_topic_fav_num);
				holder.itemRightText = (TextView) view
						.findViewById(R.id.item_most_popular_topic_rank);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// The cast requires user ranking items, which matches the get_topic_user_tops request
			// set for this adapter.
			final MostPoupularActivityModel.UserMostPopularTopicItem item = (MostPoupularActivityModel.UserMostPopularTopicItem) mAdapterListItems
					.get(position);
			if (item != null) {
				holder.itemUserImage.setVisibility(View.VISIBLE);
				imageLoader.displayImage(item.mUserinfo.getUlogo(),
						holder.itemUserImage, WengApplication.getInstance().avatarImageOptions);
				holder.itemTitle.setText(item.mUserinfo.getUname());
				holder.itemContent.setText(item.fav_num + "");
				holder.itemRightText.setText(item.rank);
			}
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserProfileActivity.launch(mContext, item.mUserinfo.getUid()
							+ "");
					UmengEventUtils.visitProfile(WengTopicDetailActivity.this, item.mUserinfo.getUid() + "");
				}
			});
			return view;
		}

	}

	/**
	 * Shared by both ranking adapters, and each fills only its own views. The weng adapter uses
	 * itemImage and itemTitleSub, and the user adapter uses itemUserImage.
	 */
	private static class ViewHolder {
		ImageView itemImage;
		CircleImageView itemUserImage;
		TextView itemTitle;
		TextView itemTitleSub;
		TextView itemContent;
		TextView itemRightText;
	}

	@Override
	public void onLastItemVisible() {
		long status = footViewCtrl();
		if (-1L == status) {
			Toast.makeText(this, "请先下拉刷新数据咯!", Toast.LENGTH_SHORT).show();
		} else if (1L == status) {
			// Type 1 asks the visible tab's model for its next page, and that model appends the
			// result when it parses the response.
			requestHttpData(1, activityState);

		}
	}
	
	/**
	 * Returns 1 when the visible tab's model has a nextPage other than -1, and 0 otherwise,
	 * including for an unknown state. A result of 0 sends no request.
	 */
	private long footViewCtrl() {
		if (activityState == ACTIVITY_FIRST) {
			if (mNewestActivityModel.nextPage == -1L) {
				return 0L;
			} else {
				return 1L;
			}
		} else if(ACTIVITY_SECOND == activityState) {
			if (mActivitySecondModel.nextPage == -1L) {
				return 0L;
			} else {
				return 1L;
			}
		} else if(ACTIVITY_THIRD == activityState) {
			if (mActivityThirdModel.nextPage == -1L) {
				return 0L;
			} else {
				return 1L;
			}
		}
		return 0L;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-to-refresh reloads page 0 of the visible tab only.
		requestHttpData(0, activityState);
	}
	/**
	 * An inner, non-static class, so its callbacks can update the header views of this activity.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// At the end the time text becomes the ended label and the join button is hidden.
			mTopTimeText.setText("活动结束");
			mParticipateText.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			String time = "剩余 ";
			// Zero day, hour and minute parts are left out, and minutes and seconds under 10 get a
			// leading zero. Example: 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second,
			// shown as "剩余 1天 1:01:01 ".
			long day = millisUntilFinished / (1000 * 60 * 60 * 24);
			if (day > 0) {
				time += day + "天 ";
			}
			long hour = (millisUntilFinished % (1000 * 60 * 60 * 24))
					/ (1000 * 60 * 60);
			if (hour > 0) {
				time += hour + ":";
			}
			long minute = (millisUntilFinished % (1000 * 60 * 60))
					/ (1000 * 60);
			if (minute > 0) {
				if (minute < 10) {
					time += "0" + minute + ":";
				} else {
					time += minute + ":";
				}
			}
			// Seconds are always printed, as "00" when zero. Example: 60,000 ms gives minute 1 and
			// second 0, so the text reads "01:00".
			long second = (millisUntilFinished % (1000 * 60)) / 1000;
			if (second > 0) {
				if (second < 10) {
					time += "0" + second + " ";
				} else {
					time += second + " ";
				}
			} else {
				time += "0" + second + " ";
			}

			if (!TextUtils.isEmpty(time)) {
				mTopTimeText.setText(time);
				// Each tick shows the join button again while time remains.
				mParticipateText.setVisibility(View.VISIBLE);
			}

		}
	}
}
