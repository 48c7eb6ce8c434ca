/*
 * Shows another user's profile screen: a header with their name, intro, gender, follower and
 * following counts and mileage, above a pull-to-refresh list of their destinations. onCreate reads
 * the user id from the launching intent, and initView binds a WWListViewProvider to a
 * ProfileDestinationModel and requests the first page. When the provider reports status 2,
 * handleDataRequestMessage copies the returned UserInfo into fields and the header views. Those
 * fields (isFriend, isBlack, mUname) are later read by the click handlers for following, messaging
 * and blacklisting. onChangeData walks the loaded items to decide where year and country
 * separators appear, and onCallbacked keeps isBlack in step with blacklist responses.
 */
package com.calterio.wengweng.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.setting.MileageActivity;
import com.calterio.wengweng.api.PostBlacklistAPI;
import com.calterio.wengweng.api.PostFollowFriendAPI;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.base.BaseCallbackListener;
import com.calterio.wengweng.base.RequestListener;
import com.calterio.wengweng.base.WWListViewProvider;
import com.calterio.wengweng.model.userinfo.Mileage;
import com.calterio.wengweng.model.userinfo.ProfileDestinationModel;
import com.calterio.wengweng.model.userinfo.UserInfo;
import com.calterio.wengweng.ui.ProfileDestinationViewHolder;
import com.calterio.wengweng.utils.UmengEventUtils;
import com.calterio.wengweng.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserProfileActivity extends BaseActivity implements RequestListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, View.OnClickListener, BaseCallbackListener {

	/**
	 * Intent extra key that carries the viewed user's id from launch to onCreate.
	 */
	public static final String USER_PROFILE_PARAM = "user_profile_param";
	/**
	 * Passed to ProfileDestinationModel.setNowUid together with the uid so the model loads this
	 * user's data.
	 */
	public static final int USER_PROFILE_OTHER = 1;

	private WWListViewProvider mProvider;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private ProfileDestinationModel mListModel;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	// 返回
	private ImageView mBackImage;
	// 设置
	private ImageView mMoreImage;
	// 添加通信
	private TextView mOtherMessageTextView;
	// 添加好友
	private TextView mOtherFollowingTextView;

	// 顶部背景图片
	private ImageView mTopImageView;

	// 头像
	private CircleImageView mAvatarImageView;
	// 性别
	private ImageView mGenderImageView;
	// 名字
	private TextView mNameTextView;
	// 个性签名
	private TextView mSloganTextView;

	// 粉丝
	private LinearLayout mFollowerLayout;
	private TextView mFollowerNumTextView;
	// 关注
	private LinearLayout mFollowingLayout;
	private TextView mFollowingNumTextView;
	// 足迹
	private RelativeLayout mJourneyLayout;
	private TextView mMileageTextView;

	/**
	 * Id of the profile being viewed, taken from the intent and sent with every follow, blacklist
	 * and navigation call.
	 */
	private String mNowUid;
	private String mUname;
	private String intro;
	/**
	 * Follows the same flag convention as isFriend and isBlack below: each is filled from UserInfo
	 * only after a successful load, so before then each is 0.
	 */
	private int gender;
	private int isFriend;
	private int isBlack;

	public static void launch(Context context, String nowUid) {
		Intent i = new Intent(context, UserProfileActivity.class);
		i.putExtra(USER_PROFILE_PARAM, nowUid);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_mine);
		Intent i = getIntent();
		mNowUid = i.getStringExtra(USER_PROFILE_PARAM);
		initView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * The footer and header are added before mProvider.bind, so the header exists when data
	 * arrives. The uid is set on the model before requestData(0), so the first page is fetched for
	 * this user; the progress shown here is hidden in onLoadComplete.
	 */
	public void initView() {
		mListModel = new ProfileDestinationModel();

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mine_weng_xListView);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);

		mListView = mPullToRefreshListView.getRefreshableView();

		View footerView = LayoutInflater.from(this).inflate(R.layout.view_footer_loading, null);
		mListView.addFooterView(footerView);

		View headerView = LayoutInflater.from(this).inflate(R.layout.profile_user_header, null);
		mListView.addHeaderView(headerView);

		initHeaderView(headerView);

		mProvider = new WWListViewProvider(this, this);
		mProvider.setRequestListener(this);
		mProvider.setRequestHandler(requestHandler);
		mProvider.bind(mListView, mListModel, ProfileDestinationViewHolder.class.getName(), null, null);
		mListModel.setNowUid(USER_PROFILE_OTHER, mNowUid);
		showProgress();
		mProvider.requestData(0);
	}

	/**
	 * Looks up the header views and makes the back, more, message and follow controls visible.
	 * Each clickable view uses this activity as its listener, so they all go through onClick.
	 */
	private void initHeaderView(View view) {
		mBackImage = (ImageView) view.findViewById(R.id.mine_back_button);
		mBackImage.setVisibility(View.VISIBLE);
		mBackImage.setOnClickListener(this);

		mMoreImage = (ImageView) view.findViewById(R.id.mine_setting_button);
		mMoreImage.setImageResource(R.drawable.icon_more);
		mMoreImage.setVisibility(View.VISIBLE);
		mMoreImage.setOnClickListener(this);

		mOtherMessageTextView = (TextView) view.findViewById(R.id.mine_other_message_tv);
		mOtherMessageTextView.setVisibility(View.VISIBLE);
		mOtherMessageTextView.setOnClickListener(this);
		mOtherFollowingTextView = (TextView) view.findViewById(R.id.mine_other_add_following_tv);
		mOtherFollowingTextView.setVisibility(View.VISIBLE);
		mOtherFollowingTextView.setOnClickListener(this);

		mTopImageView = (ImageView) view.findViewById(R.id.mine_webimage_top);
		mAvatarImageView = (CircleImageView) view.findViewById(R.id.mine_avatar);
		mGenderImageView = (ImageView) view.findViewById(R.id.mine_gender);
		mNameTextView = (TextView) view.findViewById(R.id.mine_name);
		mSloganTextView = (TextView) view.findViewById(R.id.mine_slogan);
		mFollowerNumTextView = (TextView) view.findViewById(R.id.mine_follower_num_tv);
		mFollowingNumTextView = (TextView) view.findViewById(R.id.mine_following_num_tv);
		mMileageTextView = (TextView) view.findViewById(R.id.mine_mileage_tv);
		mFollowerLayout = (LinearLayout) view.findViewById(R.id.mine_follower_layout);
		mFollowerLayout.setOnClickListener(this);
		mFollowingLayout = (LinearLayout) view.findViewById(R.id.mine_following_layout);
		mFollowingLayout.setOnClickListener(this);
		mJourneyLayout = (RelativeLayout) view.findViewById(R.id.mine_journey_layout);
		mJourneyLayout.setOnClickListener(this);
	}

	/**
	 * The button label comes from isBlack: 1 shows the remove-from-blacklist text, and 0 shows the
	 * add text. That value is copied into statusBlack when the dialog is built. The click then
	 * sends the state the user saw, even if onCallbacked changes isBlack while the dialog is open.
	 */
	public Dialog onBlacklistDialog() {
		final int statusBlack = isBlack;
		int textId = -1;
		if (1 == statusBlack) {
			textId = R.string.del_blacklist;
		} else if (0 == statusBlack) {
			textId = R.string.add_blacklist;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(textId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				requestBlacklist(statusBlack);
			}
		});

		Dialog dialog = builder.create();
		// Sets the dialog window's x offset to 0 and its y offset to foConst.SCREEN_HEIGHT, then
		// reapplies the attributes to the window.
		WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
		wl.x = 0;
		wl.y = foConst.SCREEN_HEIGHT;
		dialog.onWindowAttributesChanged(wl);

		return dialog;
	}

	/**
	 * Sends 1 when the passed status is 1 and 0 for any other value. This activity is registered
	 * as the callback, so the reply reaches onCallbacked.
	 */
	private void requestBlacklist(int statusBlack) {
		if (1 == statusBlack) {
			PostBlacklistAPI.getInstance().setCallBack(this).request(UserProfileActivity.this, mNowUid, 1);
		} else {
			PostBlacklistAPI.getInstance().setCallBack(this).request(UserProfileActivity.this, mNowUid, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_journey_layout:
			MileageActivity.launch(UserProfileActivity.this, mNowUid, mUname);
			UmengEventUtils.visitAchievement(UserProfileActivity.this);
			break;
		case R.id.mine_follower_layout:
			RelationshipActivity.launch(UserProfileActivity.this, "get_fans", mNowUid);
			break;
		case R.id.mine_following_layout:
			RelationshipActivity.launch(UserProfileActivity.this, "get_focus", mNowUid);
			break;

		case R.id.mine_other_message_tv:
			if (WengApplication.getInstance().LOGIN_USER_INFO.isLogin()) {
				SmsActivity.launch(UserProfileActivity.this, mNowUid, mUname);
			} else {
				LoginActivity.launch(UserProfileActivity.this);
				UmengEventUtils.clickLogin(UserProfileActivity.this);
			}
			break;
		// Updates optimistically: the current isFriend is sent, the local flag is flipped and the
		// button redrawn without waiting for a response. For example, isFriend 1 sends 1, sets
		// isFriend to 0, and the button turns back to the follow label.
		case R.id.mine_other_add_following_tv:
			if (WengApplication.getInstance().LOGIN_USER_INFO.isLogin()) {
				if (1 == isFriend) {
					PostFollowFriendAPI.getInstance().request(UserProfileActivity.this, mNowUid, 1);
					isFriend = 0;
				} else {
					PostFollowFriendAPI.getInstance().request(UserProfileActivity.this, mNowUid, 0);
					isFriend = 1;
				}
				changeAddFriendImage(isFriend);
			} else {
				LoginActivity.launch(UserProfileActivity.this);
				UmengEventUtils.clickLogin(UserProfileActivity.this);
			}
			break;
		case R.id.mine_setting_button:
			if (WengApplication.getInstance().LOGIN_USER_INFO.isLogin()) {
				onBlacklistDialog().show();
			} else {
				LoginActivity.launch(UserProfileActivity.this);
				UmengEventUtils.clickLogin(UserProfileActivity.this);
			}
			break;
		case R.id.mine_back_button:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onLastItemVisible() {
		long status = footViewCtrl();
		if (-1 != status && 0 != status) {
			if (1 == status) {
				mProvider.onClickPullUpView();
			}
		}
	}

	private long footViewCtrl() {
		long page = -1;

		if (mListModel != null)
			page = mListModel.nextPage;

		return page;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mProvider.onClickPullDownView();
	}

	@Override
	public void onGetStarted(DataTask task) {

	}

	@Override
	public void onGetFailed(DataTask task) {
		Toast.makeText(this, "网络访问失败,请重新刷新!", Toast.LENGTH_SHORT).show();
		onLoadComplete();
	}

	@Override
	public void onGetSuccess(DataTask task) {
		onLoadComplete();
	}

	@Override
	public void onChangeData() {
		ProfileDestinationModel pmodel = (ProfileDestinationModel) mProvider.getModel();

		if (pmodel.modelItemList.size() != 0) {
			ProfileDestinationModel.ProfileDestinationModelItem prepd = null;
			for (int i = 0; i < pmodel.modelItemList.size(); i++) {
				ProfileDestinationModel.ProfileDestinationModelItem pd = (ProfileDestinationModel.ProfileDestinationModelItem) pmodel.modelItemList.get(i);
				if (i == 0) {
					pd.isYearShow = true;
					pd.isCountryShow = true;
				}
				if (prepd != null) {
					long preCmddid = prepd.pd.getCmddid();
					long currentCmddid = pd.pd.getCmddid();
					if (preCmddid != currentCmddid) {
						pd.isCountryShow = true;
					}
					pd.isYearShow = isYearDiff(prepd.pd.getStart_ptime(), pd.pd.getStart_ptime());
					if (pd.isYearShow) {
						pd.isCountryShow = true;
					}
				}
				prepd = pd;
			}
		}
	}

	/**
	 * Compares only the year part of two "yyyy-MM-dd HH:mm:ss" strings. If either string fails to
	 * parse, both years stay -1, so the method returns false and no year header is shown.
	 */
	private boolean isYearDiff(String startTime, String endTime) {
		int startYear = -1;
		int endYear = -1;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date startDate = formatter.parse(startTime);
			Date endDate = formatter.parse(endTime);
			startYear = startDate.getYear();
			endYear = endDate.getYear();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return startYear != endYear;
	}

	/**
	 * Shared by the success and failure paths, so the progress indicator and the pull-to-refresh
	 * spinner are always cleared after a request ends.
	 */
	private void onLoadComplete() {
		hideProgress();
		mPullToRefreshListView.onRefreshComplete();
	}

	@Override
	protected void handleDataRequestMessage(int status, DataTask task) {
		super.handleDataRequestMessage(status, task);
		if (status == 2) {
			// 成功获取页面的模型数据
			ProfileDestinationModel pmodel = (ProfileDestinationModel) mProvider.getModel();
			UserInfo ui = pmodel.getUserInfo();
			if (ui != null) {
				intro = ui.getIntro();
				gender = ui.getUgender();
				isFriend = ui.getIsfriend();
				isBlack = ui.getIsblack();
				mUname = ui.getUname();

				mNameTextView.setText(mUname);
				mSloganTextView.setText(intro);
				// A gender of 0 shows the female icon, and any other value shows the male one.
				mGenderImageView.setImageResource((gender == 0) ? R.drawable.icon_female : R.drawable.icon_male);
				mFollowerNumTextView.setText(String.valueOf(ui.getFansnum()));
				mFollowingNumTextView.setText(String.valueOf(ui.getFollownum()));

				Mileage mileage = ui.getMileage();
				if (mileage != null) {
					mMileageTextView.setText(String.valueOf(mileage.getDistance()));
				} else {
					mMileageTextView.setText("0");
				}

				// Sets the follow button to match isFriend from the server, overriding any
				// optimistic toggle made in onClick.
				changeAddFriendImage(isFriend);

				String userImageUrl = ui.getUserimg();
				// Images are loaded only when the URL is non-empty and contains "cdn.example".
				// Otherwise the view keeps whatever it showed before.
				if (!TextUtils.isEmpty(userImageUrl) && userImageUrl.contains("cdn.example"))
					imageLoader.displayImage(userImageUrl, mTopImageView, WengApplication.getInstance().wengImageOptions);
				String userLogo = ui.getUlogo();
				if (!TextUtils.isEmpty(userLogo) && userLogo.contains("cdn.example")) {
					imageLoader.displayImage(userLogo, mAvatarImageView, WengApplication.getInstance().avatarImageOptions);
				}
			}
		}
	}

	private void changeAddFriendImage(int status) {
		if (1 == status) {
			mOtherFollowingTextView.setText("取消");
			mOtherFollowingTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_profile_unfollow), null, null, null);
			mOtherFollowingTextView.setTextColor(Color.WHITE);
		} else {
			mOtherFollowingTextView.setText("关注");
			mOtherFollowingTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_profile_follow), null, null, null);
			mOtherFollowingTextView.setTextColor(getResources().getColor(R.color.base_orange));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(UserProfileActivity.class.getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UserProfileActivity.class.getName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAvatarImageView != null)
			mAvatarImageView.setImageDrawable(null);
		if (mTopImageView != null)
			mTopImageView.setImageDrawable(null);
	}

	@Override
	public void onCallbacked(Bundle bundle) {
		String category = bundle.getString("category");
		if ("blacklist".equals(category)) {
			// 回调是否拉黑操作
			isBlack = bundle.getInt("blacklist_status");
		}
	}
}
