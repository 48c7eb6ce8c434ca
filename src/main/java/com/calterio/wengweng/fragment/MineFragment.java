package com.calterio.wengweng.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataTask;
import com.fo.export.foConst;
import com.fo.export.util.ImageUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.photoalbum.LocalImageItem;
import com.calterio.wengweng.activity.photoalbum.PhotoAlbumListActivity;
import com.calterio.wengweng.activity.publish.CameraActivity;
import com.calterio.wengweng.activity.setting.MileageActivity;
import com.calterio.wengweng.activity.setting.SearchFriendActivity;
import com.calterio.wengweng.activity.setting.SettingActivity;
import com.calterio.wengweng.base.BaseFragment;
import com.calterio.wengweng.base.RequestListener;
import com.calterio.wengweng.base.WWListViewProvider;
import com.calterio.wengweng.model.tips.TipsOfNewMessage;
import com.calterio.wengweng.model.userinfo.Mileage;
import com.calterio.wengweng.model.userinfo.ProfileDestinationModel;
import com.calterio.wengweng.model.userinfo.UserInfo;
import com.calterio.wengweng.ui.ProfileDestinationViewHolder;
import com.calterio.wengweng.utils.CacheTask;
import com.calterio.wengweng.utils.UmengEventUtils;
import com.calterio.wengweng.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Profile tab: a header with the logged-in user's details and a list of visited destinations. The
 * list is filled from cache first and then from the network, and cover-image changes arrive by
 * local broadcast.
 */
public class MineFragment extends BaseFragment implements RequestListener,
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
		View.OnClickListener, TipsOfNewMessage.MineFragmentFollowNewButtonListener,
		CacheTask.OnCacheTaskListener {

	/**
	 * Shared by every caller of getInstance, so the same fragment object and its field values are
	 * reused until onDestroy lets it go.
	 */
	private static MineFragment mFragment;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private WWListViewProvider mProvider;
	private boolean isFirstCreateView = false;
	private ProfileDestinationModel mListModel;
	private ImageView mSettingImage;
	private ImageView mTopImageView;
	private CircleImageView mAvatarImageView;
	private ImageView mGenderImageView;
	private TextView mNameTextView;
	private TextView mSloganTextView;
	private TextView mFollowerNumTextView;
	private TextView mFollowingNumTextView;
	private LinearLayout mFollowerLayout;
	private LinearLayout mFollowingLayout;
	private TextView mMileageTextView;
	private RelativeLayout mJourneyLayout;

	protected ImageLoader imageLoader = ImageLoader.getInstance();// 网络图片下载加载器
	private int fanscount;// 粉丝数
	private TipsOfNewMessage mTipsOfNewMessage;
	private View mFollowNewView;
	private int gender;
	private String intro;

	/**
	 * 接收本地广播对象
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action registered in initView reaches here. It is the class name, which is
			// the same string passed to the photo picker from the cover dialog.
			String action = intent.getAction();

			// 获取更换背景图片
			if (action.equals(MineFragment.class.getName())) {
				// The extra must be a LocalImageItem under the key "image". Without it,
				// localImageItem is null and reading mFilePath throws.
				LocalImageItem localImageItem = (LocalImageItem) intent
						.getParcelableExtra("image");
				Bitmap bitmap = ImageUtils.decodeRoundAdjustPhotoFile(
						localImageItem.mFilePath, 640);
				mTopImageView.setImageBitmap(bitmap);
			}
		}

	};

	/**
	 * Lazily creates one instance and returns it on every call after that, until it is destroyed.
	 */
	public static MineFragment getInstance() {
		if (mFragment == null) {
			mFragment = new MineFragment();
		}
		return mFragment;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_mine;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFrgm=getFragmentManager();
	}

	@Override
	public void initView() {
		// Makes the first visible showing do a full request with progress, not a pull-down
		// refresh.
		isFirstCreateView = true;
		mTipsOfNewMessage = TipsOfNewMessage.getInstance();
		mTipsOfNewMessage.setmMineFragmentFollowNewButtonListener(this);
		mListModel = new ProfileDestinationModel();

		mPullToRefreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.mine_weng_xListView);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);

		mListView = mPullToRefreshListView.getRefreshableView();
		View footerView = LayoutInflater.from(mContext).inflate(
				R.layout.view_footer_loading, null);
		// Footer and header are added before bind, because older ListView versions refuse headers
		// added after an adapter is set.
		mListView.addFooterView(footerView);

		View headerView = LayoutInflater.from(mContext).inflate(
				R.layout.profile_user_header, null);
		mListView.addHeaderView(headerView);

		initHeaderView(headerView);

		mProvider = new WWListViewProvider(mContext, this);
		mProvider.setRequestListener(this);
		mProvider.setRequestHandler(mHandler);
		mProvider.bind(mListView, mListModel,
				ProfileDestinationViewHolder.class.getName(), null, null);
		// Cached list data arrives via onBackgroundCache and then onMainThreadExecute.
		super.readCacheData(mListModel.getCacheKey(), this);

		// Unregistered in onDestroy. Each registration here needs that matching call.
		IntentFilter filter = new IntentFilter();
		filter.addAction(MineFragment.class.getName());
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver,
				filter);

	}

	private void initHeaderView(View view) {
		// The setting button lives in the fragment root (mView), not in the list header.
		mSettingImage = (ImageView) mView
				.findViewById(R.id.mine_setting_button);
		mSettingImage.setVisibility(View.VISIBLE);
		mSettingImage.setOnClickListener(this);
		mTopImageView = (ImageView) view.findViewById(R.id.mine_webimage_top);
		mTopImageView.setOnClickListener(this);
		mAvatarImageView = (CircleImageView) view
				.findViewById(R.id.mine_avatar);
		mGenderImageView = (ImageView) view.findViewById(R.id.mine_gender);
		mNameTextView = (TextView) view.findViewById(R.id.mine_name);
		mSloganTextView = (TextView) view.findViewById(R.id.mine_slogan);
		mFollowerNumTextView = (TextView) view
				.findViewById(R.id.mine_follower_num_tv);
		mFollowingNumTextView = (TextView) view
				.findViewById(R.id.mine_following_num_tv);
		mFollowNewView = view.findViewById(R.id.mine_follower_new);
		mFollowerLayout = (LinearLayout) view
				.findViewById(R.id.mine_follower_layout);
		mFollowerLayout.setOnClickListener(this);
		mFollowingLayout = (LinearLayout) view
				.findViewById(R.id.mine_following_layout);
		mFollowingLayout.setOnClickListener(this);
		mMileageTextView = (TextView) view.findViewById(R.id.mine_mileage_tv);
		mJourneyLayout = (RelativeLayout) view
				.findViewById(R.id.mine_journey_layout);
		mJourneyLayout.setOnClickListener(this);
	}

	private void onLoadComplete() {
		hideProgress();
		mPullToRefreshListView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_setting_button:
			SettingActivity.launch(mContext,gender,intro);
			UmengEventUtils.visitSettings(mContext);
			break;
		case R.id.btn_empty_publish:
			CameraActivity.launch(mContext);
			UmengEventUtils.visitCamera(mContext);
			break;
		case R.id.mine_journey_layout:
			MileageActivity.launch(mContext, WengApplication.getInstance()
					.LOGIN_USER_INFO.mUid, WengApplication
					.getInstance().LOGIN_USER_INFO.mUname);
			UmengEventUtils.visitAchievement(mContext);
			break;
		case R.id.mine_follower_layout:
			SearchFriendActivity.launch(mContext, "get_fans", "0");
			// Opening the fans list clears the new-follower marker and the stored count.
			mFollowNewView.setVisibility(View.INVISIBLE);
			fanscount = 0;
			UmengEventUtils.clickSearchFriends(mContext);
			break;
		case R.id.mine_following_layout:
			SearchFriendActivity.launch(mContext, "get_focus", "0");
			UmengEventUtils.clickSearchFriends(mContext);
			break;
		case R.id.mine_webimage_top:
			// 点击顶部封面图片进行现修改
			onUploadCoverDialog().show();
			break;
		}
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
		setNewsPrompted();
		onLoadComplete();
	}

	@Override
	protected void handleDataRequestMessage(int status, DataTask task) {
		super.handleDataRequestMessage(status, task);
		// Header fields are filled only when status is 2. Other statuses leave the header as it
		// was.
		if (status == 2) {
			ProfileDestinationModel pmodel = (ProfileDestinationModel) mProvider
					.getModel();
			UserInfo ui = pmodel.getUserInfo();
			if (ui != null) {
				intro = ui.getIntro();
				gender = ui.getUgender();
			
				mNameTextView.setText(ui.getUname());
				mSloganTextView.setText(intro);
				mGenderImageView
						.setImageResource(gender == 0 ? R.drawable.icon_female
								: R.drawable.icon_male);
				mFollowerNumTextView.setText(String.valueOf(ui.getFansnum()));
				mFollowingNumTextView.setText(String.valueOf(ui.getFollownum()));
				Mileage mileage = ui.getMileage();
				if (mileage != null) {
					mMileageTextView.setText(String.valueOf(mileage.getDistance()));
				} else {
					// A missing mileage shows "0" rather than keeping the old text.
					mMileageTextView.setText("0");
				}
				String userImageUrl = ui.getUserimg();
				// Images load only for a non-empty URL containing the expected host. Otherwise the
				// view keeps its current image.
				if (!TextUtils.isEmpty(userImageUrl)
						&& userImageUrl.contains("cdn.example")) {
					imageLoader.displayImage(userImageUrl, mTopImageView,
							WengApplication.getInstance().wengImageOptions);
				}
				String userLogo = ui.getUlogo();
				if (!TextUtils.isEmpty(userLogo)
						&& userLogo.contains("cdn.example")) {
					imageLoader.displayImage(userLogo, mAvatarImageView,
							WengApplication.getInstance().avatarImageOptions);
				}
			}
		}
	}

	/**
	 * 对加载列表的数据进行判断 确定什么时候显示年、国家信息
	 */
	@Override
	public void onChangeData() {
		// Sets which rows show a year and country label. Each row is compared with the one before
		// it. An empty list is left untouched.
		ProfileDestinationModel pmodel = (ProfileDestinationModel) mProvider
				.getModel();
		if (pmodel.modelItemList.size() == 0) {
			return;
		}

		ProfileDestinationModel.ProfileDestinationModelItem prepd = null;
		for (int i = 0; i < pmodel.modelItemList.size(); i++) {
			// Example (country id, year): (A,2013),(A,2013),(A,2014),(B,2014) gives row 0 both
			// labels, row 1 neither, row 2 year and country, and row 3 country only.
			ProfileDestinationModel.ProfileDestinationModelItem pd = (ProfileDestinationModel.ProfileDestinationModelItem) pmodel.modelItemList
					.get(i);
			if (i == 0) {// 第一条记录年和国家都显示
				pd.isYearShow = true;
				pd.isCountryShow = true;
			}

			if (null != prepd) {
				long preCmddid = prepd.pd.getCmddid();
				long currentCmddid = pd.pd.getCmddid();
				if (preCmddid != currentCmddid) {// 相邻两个item的国家不同,则显示国家
					pd.isCountryShow = true;
				}

				// 比较时间 year
				pd.isYearShow = isYearDiff(prepd.pd.getStart_ptime(),
						pd.pd.getStart_ptime());
				if (pd.isYearShow) {// 年不同，则国家一定显示
					pd.isCountryShow = true;
				}
			}

			prepd = pd;
		}
	}

	/**
	 * 判断两个日期的年份是否不同
	 * 
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	private boolean isYearDiff(String startTime, String endTime) {
		// Returns true when the two timestamps fall in different years. If either string fails to
		// parse, both years stay -1 and the result is false.
		boolean res = true;
		// Input must match this pattern exactly, e.g. "2014-03-01 08:00:00".
		String format = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.CHINA);
		int startYear = -1;
		int endYear = -1;
		try {
			Date startDate = formatter.parse(startTime);
			Date endDate = formatter.parse(endTime);
			Calendar cal = Calendar.getInstance();
			cal.setTime(startDate);
			startYear = cal.get(Calendar.YEAR);
			cal.setTime(endDate);
			endYear = cal.get(Calendar.YEAR);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (startYear != endYear) {
			res = true;
		} else {
			res = false;
		}
		return res;
	}

	@Override
	public void onLastItemVisible() {
		// nextPage doubles as the status: -1 means empty or no model, 0 means all loaded, and 1
		// means more pages exist. Only 1 loads the next page.
		long status = footViewCtrl();
		if (-1 == status || 0 == status) {

		} else if (1 == status) {
			mProvider.onClickPullUpView();
		}
	}

	/**
	 * 获取分页状态
	 * 
	 * @return status===-1:数据为空; status===0:数据加载完毕; status===1,可继续加载
	 */
	private long footViewCtrl() {
		long page = -1;
		if (mListModel != null) {
			page = mListModel.nextPage;
		}
		return page;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mProvider.onClickPullDownView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(MineFragment.class.getName());
		firstShowRequestData();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(MineFragment.class.getName());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		firstShowRequestData();
	}

	/**
	 * Runs from both onResume and setUserVisibleHint. The hint can come before initView, so the
	 * second branch checks mProvider first.
	 */
	private void firstShowRequestData() {
		// 如果是第一次调用,且tab显示，请求数据
		if (isFirstCreateView && getUserVisibleHint()) {
			// The flag is cleared before requesting, so every later visible showing does a
			// pull-down refresh instead.
			isFirstCreateView = false;
			showProgress();
			mProvider.requestData(0);
			// 如果tab显示,刷新数据
		} else if (getUserVisibleHint() && mProvider != null) {
			mProvider.onClickPullDownView();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
		mFragment = null;
		
		// Dropping the drawables lets the views release their bitmaps.
		if(mAvatarImageView!=null){
			mAvatarImageView.setImageDrawable(null);
		}
		
		if(mTopImageView!=null){
			mTopImageView.setImageDrawable(null);
		}
		
	}
	
	/**
	 * 当数据获取成功时，设置获取新消息提示
	 */
	private void setNewsPrompted() {
		// Copies the counters from the latest response into the shared TipsOfNewMessage, then
		// applies them with setTips.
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
	 * 实现新消息提示接口
	 */
	@Override
	public void DisplayButtonTips(int fans) {
		// Callback from TipsOfNewMessage. The marker is shown only for a positive count.
		fanscount = fans;
		if (fanscount > 0) {
			mFollowNewView.setVisibility(View.VISIBLE);
		} else {
			mFollowNewView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 修改封面视图
	 * 
	 * @return
	 */
	public Dialog onUploadCoverDialog() {
		// Single-button dialog. Choosing it opens the album with this class name as the tag, so
		// the picked image returns through mBroadcastReceiver.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(R.string.replace_cover,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PhotoAlbumListActivity.launch(mContext,MineFragment.class.getName());
					}
				});

		Dialog dialog = builder.create();
		WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
		wl.x = 0; // x小于0左移，大于0右移
		// foConst.SCREEN_HEIGHT pushes the dialog as far down as the window allows.
		wl.y = foConst.SCREEN_HEIGHT; // y小于0上移，大于0下移

		// 用于设置对话框的额外属性，这里是底部对齐
		dialog.onWindowAttributesChanged(wl);// 设置生效
		return dialog;
	}
	@Override
	public void onBackgroundCache(String listCache) {
		if (mListModel != null) {
			// Runs off the main thread, so it only parses into the model and leaves the views
			// alone.
			mListModel.setProfileData(0, listCache);
		}
		
	}
	@Override
	public void onMainThreadExecute() {
		// Recomputes the label flags before redrawing. Skipped when the provider is not yet bound.
		if (mProvider != null) {
			onChangeData();
			mProvider.notifyDataSetChanged();
		}
	}

}
