/*
 * Shows one weng in full: a header with author, time, text, place, image, favorite avatars and
 * favorite and collect counters, above a paged list of replies. A launch either carries a
 * Parcelable weng, which is drawn at once, or carries only an id, in which case GetWengDetailAPI
 * fetches it and onGetWengDetail runs the same setup steps. Both paths call initFooterView,
 * initView and showWeng in that order, because initView attaches the footer and showWeng fills
 * header views that initView looks up. Favorite and collect taps update mWengItem, the mIsFav and
 * mIsCol flags and the views at once, without waiting for a reply. They also forward the change to
 * the handler of the card that opened this screen. The owner gets a share, edit and delete menu,
 * and taps on replies open a reply screen or a delete-reply dialog.
 */
package com.calterio.wengweng.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.util.DensityUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.publish.PublishActivity;
import com.calterio.wengweng.api.GetWengDetailAPI;
import com.calterio.wengweng.api.PostCollectWengAPI;
import com.calterio.wengweng.api.PostDeleteReplyAPI;
import com.calterio.wengweng.api.PostFavoriteWengAPI;
import com.calterio.wengweng.api.WengShareAPI;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.base.PublishSessionContext;
import com.calterio.wengweng.base.RequestListener;
import com.calterio.wengweng.base.WWListViewProvider;
import com.calterio.wengweng.base.WengImageLoadingListener;
import com.calterio.wengweng.common.SysParameters.FavLayoutParameter;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.expression.TextSpannableHelper;
import com.calterio.wengweng.model.ShareModel;
import com.calterio.wengweng.model.explore.WengListModel;
import com.calterio.wengweng.model.tips.TipsOfNewMessage;
import com.calterio.wengweng.model.userinfo.UserInfo;
import com.calterio.wengweng.model.weng.ImageContent;
import com.calterio.wengweng.model.weng.Reply;
import com.calterio.wengweng.model.weng.Weng;
import com.calterio.wengweng.model.weng.WengDetailListModel;
import com.calterio.wengweng.ui.WengDetailViewHolder;
import com.calterio.wengweng.utils.MathUtils;
import com.calterio.wengweng.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 嗡嗡详情页面
 */

public class WengDetailActivity extends BaseActivity implements
		View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener, RequestListener,
		GetWengDetailAPI.WengDetailRequestListener, DataObserver.DataRequestObserver,
		PublishActivity.AfterEditListener, AdapterView.OnItemClickListener,
		PostDeleteReplyAPI.OnReposneCallbackListener {

	/**
	 * Extra keys and launch modes read by onCreate; the mode picks whether the extras hold a
	 * Parcelable weng or only its id.
	 */
	public static final String KEY_INTENT_ACTIVITY = "key_intent_activity";
	public static final String KEY_INTENT_WENGID = "key_intent_wengid";
	public static final String KEY_INTENT_LANUCH_MODE = "key_intent_lanuch_mode";
	public static final int LANUCH_MODE_OBJECT = 0;
	public static final int LANUCH_MODE_WENGID = 1;
	public static final String EDIT_WENG = "edit_weng";

	/**
	 * Static, so it is shared by every instance of this screen; each onCreate overwrites it from
	 * its own intent.
	 */
	private static int currentLanuchMode = LANUCH_MODE_OBJECT;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private View mFooterView;
	private TextView mTopCenterTextView;
	private ImageView mTopBackImageView;
	private ImageView mTopShareImageView;
	private TextView mNameTextView;
	private TextView mPublishTimeTextView;
	private TextView mPublishContentTextView;
	private TextView mMddNameTextView;
	private TextView mPoiCoordinateNameTextView;
	private ImageView mWebImageView;
	private CircleImageView mAvatarImageView;
	private LinearLayout mFavUsersLayout;
	private RelativeLayout mPoiLayout;
	private TipsOfNewMessage mTipsOfNewMessage;
	private TextView tvFavourite;
	private TextView tvCollection;
	private TextView tvEvaluation;
	private ImageView ivWengLike;
	/**
	 * Reply-list model bound to mProvider; its nextPage and new-message counters are read after
	 * each page load.
	 */
	private WengDetailListModel mWengDetailItem;
	/**
	 * Plain text of the formatted weng content, used as the share text.
	 */
	private String mWengFormatContentText;
	/**
	 * The weng on screen; the favorite, collect and edit actions change or replace it in place.
	 */
	private Weng mWengItem;

	private WWListViewProvider mProvider;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private InputMethodManager mInput;

	private ProgressBar mSpinner;
	private long mWengId;
	/**
	 * Handler of the card that opened this screen, or null; onCallbacked sends it favorite and
	 * collect changes.
	 */
	private Handler mCardHandler;

	/**
	 * 1 when the logged-in user has favorited or collected the weng, anything else counts as not;
	 * onCallbacked flips them.
	 */
	private int mIsFav;
	private int mIsCol;

	/**
	 * The object must be a Parcelable Weng, because onCreate reads this extra back as the weng to
	 * show.
	 */
	public static void launch(Context ctx, Object wengActivity) {
		if (ctx != null) {
			Intent intent = new Intent(ctx, WengDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable(KEY_INTENT_ACTIVITY, (Parcelable) wengActivity);
			bundle.putInt(KEY_INTENT_LANUCH_MODE, LANUCH_MODE_OBJECT);
			intent.putExtras(bundle);
			ctx.startActivity(intent);
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an activity.
	 */
	public static void launch(Context ctx, long wengid) {
		if (ctx != null) {
			Intent intent = new Intent(ctx, WengDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putLong(KEY_INTENT_WENGID, wengid);
			bundle.putInt(KEY_INTENT_LANUCH_MODE, LANUCH_MODE_WENGID);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weng_detail);

		// The extras must be present; both launch helpers always put the mode into them.
		currentLanuchMode = this.getIntent().getExtras()
				.getInt(KEY_INTENT_LANUCH_MODE);
		initTopBar();
		// A card hands its handler to the application just before it opens its detail.
		mCardHandler = WengApplication.getInstance().getCustomHandler();
		// Clearing the slot hands the handler to this screen only, so a detail opened later
		// without a card does not report to a stale one.
		WengApplication.getInstance().setCustomHandler(null);
		if (currentLanuchMode == LANUCH_MODE_OBJECT) {
			mWengItem = getIntent().getExtras()
					.getParcelable(KEY_INTENT_ACTIVITY);
			mWengId = mWengItem.getWengid();
			mWengDetailItem = new WengDetailListModel(mWengId);
			// The footer must exist before initView, which adds it to the list.
			initFooterView();
			initView();
			showWeng();
		} else {
			// Falls back to -1 when no id extra is present; deleteWeng then sends no wengid.
			mWengId = this.getIntent().getLongExtra(KEY_INTENT_WENGID, -1);
			GetWengDetailAPI.getInstance()
					.setWengDetailCallBackListener(this)
					.request(WengDetailActivity.this, mWengId);
			// The progress stays up until onGetWengDetail builds the page, or until
			// onGetWengDetailError hides it.
			showProgress();
		}
	}

	private void initFooterView() {
		mFooterView = LayoutInflater.from(this).inflate(
				R.layout.view_footer_loading, null);
	}

	private void initTopBar() {
		mTopBackImageView = (ImageView) findViewById(R.id.topbar_leftbutton_image);
		mTopBackImageView.setImageResource(R.drawable.btn_back_selector);
		mTopBackImageView.setOnClickListener(this);
		mTopCenterTextView = (TextView) findViewById(R.id.topbar_centertext);
		mTopCenterTextView.setText("嗡嗡");
	}

	private void initView() {
		// With no weng, only a toast is shown and no list, provider or header views are set up.
		if (mWengItem == null) {
			Toast.makeText(WengDetailActivity.this, "无效嗡嗡!",
					Toast.LENGTH_SHORT).show();
		} else {

			mTopShareImageView = (ImageView) findViewById(R.id.topbar_rightbutton_image);
			// The right button is the more menu for the author and a share button for anyone else;
			// onClick repeats the same uid test.
			if (WengApplication.getInstance().LOGIN_USER_INFO.mUid
					.equals(String.valueOf(mWengItem.getUid()))) {

				mTopShareImageView.setImageResource(R.drawable.icon_more);
			} else {

				mTopShareImageView.setImageResource(R.drawable.icon_share);
			}

			mTopShareImageView.setOnClickListener(this);

			tvEvaluation = (TextView) findViewById(R.id.tv_weng_evaluation);
			tvEvaluation.setText("添加评论……");
			tvEvaluation.setTextColor(getResources().getColor(
					R.color.gray_line));
			tvEvaluation.setOnClickListener(this);

			tvCollection = (TextView) findViewById(R.id.tv_collection_evaluation);
			tvCollection.setOnClickListener(this);

			tvFavourite = (TextView) findViewById(R.id.tv_fav_evaluation);
			tvFavourite.setOnClickListener(this);

			mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.weng_detail_xListView);
			mPullToRefreshListView.setOnRefreshListener(this);
			mPullToRefreshListView.setOnLastItemVisibleListener(this);
			mListView = mPullToRefreshListView.getRefreshableView();
			mListView.setOnItemClickListener(this);
			mListView.addFooterView(mFooterView);
			// Stays hidden until footViewCtrl finds another page of replies.
			mFooterView.setVisibility(View.INVISIBLE);

			mProvider = new WWListViewProvider(this, this);
			mProvider.setRequestListener(this);
			mProvider.setRequestHandler(requestHandler);

			// The header holding the weng itself scrolls as the list's first row, above the
			// replies, and is added before the provider is bound to the list.
			View headerView = LayoutInflater.from(this).inflate(
					R.layout.weng_detail_header, null);
			mListView.addHeaderView(headerView);
			initHeaderView(headerView);

			mTipsOfNewMessage = TipsOfNewMessage.getInstance();
			mProvider.bind(mListView, mWengDetailItem,
					WengDetailViewHolder.class.getName(), null, null);
			// Asks for the first page of replies; the result arrives in onGetSuccess or
			// onGetFailed.
			mProvider.requestData(0);
		}
	}

	private void initHeaderView(View headerView) {
		mAvatarImageView = (CircleImageView) headerView
				.findViewById(R.id.weng_detail_user_avatar);
		mAvatarImageView.setOnClickListener(this);
		mNameTextView = (TextView) headerView
				.findViewById(R.id.weng_detail_user_name);
		mPublishTimeTextView = (TextView) headerView
				.findViewById(R.id.weng_detail_publish_time);
		mPublishContentTextView = (TextView) headerView
				.findViewById(R.id.weng_detail_description_textview);
		// Link movement makes clickable spans produced by TextSpannableHelper respond to taps.
		mPublishContentTextView.setMovementMethod(LinkMovementMethod
				.getInstance());
		mMddNameTextView = (TextView) headerView
				.findViewById(R.id.weng_detail_poi_name);
		mPoiCoordinateNameTextView = (TextView) headerView
				.findViewById(R.id.weng_detail_poi_coordinate);
		mWebImageView = (ImageView) headerView
				.findViewById(R.id.weng_detail_web_imageview);
		mWebImageView.setOnClickListener(this);

		// The favorite-avatar row and the like icon are looked up in the activity layout, not in
		// the header view.
		mFavUsersLayout = (LinearLayout) findViewById(R.id.weng_detail_fav_image_layout);
		mPoiLayout = (RelativeLayout) headerView
				.findViewById(R.id.weng_detail_poi_layout);
		mPoiLayout.setOnClickListener(this);

		ivWengLike = (ImageView) findViewById(R.id.weng_detail_likelist_icon);
		mSpinner = (ProgressBar) headerView
				.findViewById(R.id.weng_image_progressbar_loading);

	}

	/**
	 * Fills the header from mWengItem and sets both counters; it must run after initView has found
	 * the views.
	 */
	private void showWeng() {

		String userName = mWengItem.getUserinfo().getUname();
		mTopCenterTextView.setText(userName + "的嗡嗡");
		mNameTextView.setText(userName);
		mPublishTimeTextView.setText(mWengItem.getPtime());
		String wengContent = mWengItem.getWeng();
		if (!TextUtils.isEmpty(wengContent)) {
			mPublishContentTextView.setVisibility(View.VISIBLE);
			TextSpannableHelper h = new TextSpannableHelper(this, wengContent,
					0);
			SpannableStringBuilder spannableContent = h.getSpannable();
			// The plain-text copy drops the spans and is kept for sharing.
			mWengFormatContentText = spannableContent.toString();
			mPublishContentTextView.setText(spannableContent);
		} else {
			mPublishContentTextView.setVisibility(View.GONE);
		}
		mMddNameTextView.setText(mWengItem.getMddname());
		String poiName = mWengItem.getPoiname();
		double base_log = mWengItem.getLng();
		double base_lat = mWengItem.getLat();

		if (!TextUtils.isEmpty(poiName)) {
			mPoiCoordinateNameTextView.setText(poiName);
		} else {
			// Without a place name, the coordinates are shown as text, latitude first.
			mPoiCoordinateNameTextView.setText(MathUtils.formatCoordinateString(
					base_lat, base_log));
		}

		if (mWengItem.getContent() != null) {
			ImageContent[] imagItem = mWengItem.getContent();
			// Every image is laid out in the same single view, so the sizing and image of the last
			// entry are the ones that remain.
			for (ImageContent imageContent : imagItem) {
				ViewGroup.LayoutParams imagLP = mWebImageView.getLayoutParams();
				int pw = Integer.parseInt(imageContent.getW());
				int ph = Integer.parseInt(imageContent.getH());
				// Width falls back to 220 dp when the screen width has not been recorded (zero).
				int webImageWidth = FavLayoutParameter.getInstance()
						.getmScreenWidth();
				if (webImageWidth == 0) {
					webImageWidth = DensityUtil.dip2px(220);
				}
				// The height keeps the image's aspect ratio at full width: with width 1080, an
				// 800x600 image gets 1080*600/800 = 810, and a 600x900 image gets 1620.
				if (pw == ph) {
					imagLP.height = webImageWidth;
				} else if (pw < ph) {
					imagLP.height = webImageWidth * ph / pw;
				} else if (pw > ph) {
					imagLP.height = webImageWidth * ph / pw;
				}
				mWebImageView.setLayoutParams(imagLP);

				// 图片地址为空时不加载
				if (imageContent.getPurl() != null) {
					imageLoader.displayImage(imageContent.getPurl(),
							mWebImageView,
							WengApplication.getInstance().wengImageOptions,
							new WengImageLoadingListener(mSpinner));
				}
			}
		}

		String ulogoImageUrl = mWengItem.getUserinfo().getUlogo();
		if (!TextUtils.isEmpty(ulogoImageUrl)) {
			imageLoader.displayImage(ulogoImageUrl, mAvatarImageView,
					WengApplication.getInstance().avatarImageOptions);
		}

		// Counts and flags come from the weng; switchFavorite and switchCollect render them with
		// the current flags.
		long favNum = mWengItem.getFav_num();
		mIsFav = mWengItem.getIs_fav();
		long colNum = mWengItem.getCol_num();
		mIsCol = mWengItem.getIs_col();

		switchFavorite(favNum);
		switchCollect(colNum);

		setFavUsers();

	}

	/**
	 * Rebuilds the avatar row only when loadFavLayoutParameter returns true, otherwise the row
	 * keeps its views. One avatar is added per favorite user, in array order, then a trailing more
	 * avatar. With getmFavNum() of 8, indexes 0 to 6 are shown and 7 onward are GONE, and the more
	 * avatar is visible once there are 7 or more users. addFavView relies on child i matching fav
	 * user i.
	 */
	private void setFavUsers() {
		if (FavLayoutParameter.getInstance().loadFavLayoutParameter()) {
			mFavUsersLayout.removeAllViews();
			// A final String copy of the weng id for the anonymous listener.
			final String favWengId;
			LinearLayout.LayoutParams mParmas = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(25), DensityUtil.dip2px(25));
			mParmas.setMargins(DensityUtil.dip2px(FavLayoutParameter
					.getInstance().getmFavMargin()), 0, 0, 0);
			for (int i = 0; i < mWengItem.getFav_users().length; i++) {
				CircleImageView circleImageView = new CircleImageView(
						WengDetailActivity.this, null);
				circleImageView.setBorderColor(getResources().getColor(
						R.color.base_orange));
				circleImageView.setBorderWidth(DensityUtil.dip2px(1));
				circleImageView.setLayoutParams(mParmas);
				mFavUsersLayout.addView(circleImageView);
				circleImageView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(mWengItem.getFav_users()[i].getUlogo(),
						circleImageView,
						WengApplication.getInstance().avatarImageOptions);
				// Copied into a final local so each click listener keeps the uid of its own row.
				final String favUid = "" + mWengItem.getFav_users()[i].getUid();
				circleImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserProfileActivity.launch(
								WengDetailActivity.this, favUid);
					}
				});
				// Keeps at most getmFavNum() - 1 user avatars visible so the more avatar fits in
				// the row.
				if (i > FavLayoutParameter.getInstance().getmFavNum() - 2) {
					circleImageView.setVisibility(View.GONE);
				}
			}
			// 末尾的“更多”头像，点击查看全部点赞用户
			CircleImageView circleImageViewMore = new CircleImageView(
					WengDetailActivity.this, null);
			circleImageViewMore.setBorderColor(getResources().getColor(
					R.color.base_orange));
			circleImageViewMore.setBorderWidth(DensityUtil.dip2px(1));
			circleImageViewMore.setLayoutParams(mParmas);
			circleImageViewMore.setImageResource(R.drawable.icon_weng_likemore_24);
			// Shown once the users fill all visible slots, and INVISIBLE otherwise so it still
			// holds its place.
			if (mWengItem.getFav_users().length >= FavLayoutParameter
					.getInstance().getmFavNum() - 1) {
				circleImageViewMore.setVisibility(View.VISIBLE);
			} else {
				circleImageViewMore.setVisibility(View.INVISIBLE);
			}
			favWengId = "" + mWengItem.getWengid();
			circleImageViewMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FavUserListActivity.launch(WengDetailActivity.this,
							FavUserListActivity.FAV_USER_LIST, favWengId);
				}
			});
			mFavUsersLayout.addView(circleImageViewMore);
			mFavUsersLayout.invalidate();

		}

	}

	/**
	 * The like icon, the text colour and the heart drawable follow mIsFav, and the count is padded
	 * by setNum.
	 */
	private void switchFavorite(long favNum) {
		if (1 == mIsFav) {
			ivWengLike.setBackgroundResource(R.drawable.icon_weng_likelist_24);
			tvFavourite.setTextColor(Color.parseColor("#ff8c00"));
			tvFavourite.setText(setNum(favNum));
			tvFavourite.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.icon_heart_14), null, null, null);
		} else {
			ivWengLike.setBackgroundResource(R.drawable.icon_weng_like_not);
			tvFavourite.setTextColor(Color.parseColor("#929292"));
			tvFavourite.setText(setNum(favNum));
			tvFavourite.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.icon_heart_gray14), null, null,
					null);
		}
	}

	/**
	 * Updates the avatar row and mWengItem's fav users by one user after a favorite change. A cmd
	 * of 1 adds the logged-in user in front, and any other value removes them. The visibility
	 * steps keep setFavUsers' layout of getmFavNum() - 1 visible users plus a trailing more
	 * avatar.
	 */
	private void addFavView(int cmd) {
		LinearLayout.LayoutParams mParmas = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(25), DensityUtil.dip2px(25));
		mParmas.setMargins(DensityUtil.dip2px(FavLayoutParameter.getInstance()
				.getmFavMargin()), 0, 0, 0);
		if (cmd == 1) {
			CircleImageView circleImageView = new CircleImageView(
					WengDetailActivity.this, null);
			UserInfo[] mTempFavUser = mWengItem.getFav_users();
			circleImageView.setBorderColor(getResources().getColor(
					R.color.base_orange));
			circleImageView.setBorderWidth(DensityUtil.dip2px(1));
			circleImageView.setLayoutParams(mParmas);
			// Index 0 puts the new avatar first, matching the user prepended to the array below.
			mFavUsersLayout.addView(circleImageView, 0);
			circleImageView.setVisibility(View.VISIBLE);
			imageLoader.displayImage(
					WengApplication.getInstance().LOGIN_USER_INFO.mUlogo,
					circleImageView,
					WengApplication.getInstance().avatarImageOptions);
			// With getmFavNum() of 8, six users plus the more avatar become 8 children after the
			// add, so the last child, the more avatar, is shown. Eight children before the add
			// become 9, so child 7, the user pushed out of the last visible slot, is hidden.
			if (mFavUsersLayout.getChildCount() == FavLayoutParameter
					.getInstance().getmFavNum()) {
				mFavUsersLayout.getChildAt(mFavUsersLayout.getChildCount() - 1)
						.setVisibility(View.VISIBLE);
			} else if (mFavUsersLayout.getChildCount() > FavLayoutParameter
					.getInstance().getmFavNum()) {
				if (mFavUsersLayout.getChildAt(FavLayoutParameter.getInstance()
						.getmFavNum() - 1) != null) {
					mFavUsersLayout.getChildAt(
							FavLayoutParameter.getInstance().getmFavNum() - 1)
							.setVisibility(View.GONE);
				}
			}
			// Builds a copy one longer, with the logged-in user at index 0 and the old users
			// shifted right by one.
			UserInfo[] mTempAddFavArray = new UserInfo[mTempFavUser.length + 1];
			UserInfo mAddFavUser = new UserInfo();
			// Long.parseLong throws if the login uid is not numeric.
			mAddFavUser.setUid(Long.parseLong(
					WengApplication.getInstance().LOGIN_USER_INFO.mUid));
			mAddFavUser.setUname(
					WengApplication.getInstance().LOGIN_USER_INFO.mUname);
			mAddFavUser.setUlogo(
					WengApplication.getInstance().LOGIN_USER_INFO.mUlogo);
			mAddFavUser.setUgender(
					WengApplication.getInstance().LOGIN_USER_INFO.mUgender);
			mTempAddFavArray[0] = mAddFavUser;
			for (int i = 1; i < mTempAddFavArray.length; i++) {
				mTempAddFavArray[i] = mTempFavUser[i - 1];
			}
			mWengItem.setFav_users(mTempAddFavArray);
		} else {
			UserInfo[] mRemoveFav = mWengItem.getFav_users();
			for (int i = 0; i < mRemoveFav.length; i++) {
				if (WengApplication.getInstance().LOGIN_USER_INFO.mUid
						.equals("" + mRemoveFav[i].getUid())) {
					// The child index equals the array index because setFavUsers and the add
					// branch keep both in the same order.
					mFavUsersLayout.removeViewAt(i);
					UserInfo[] mNewFavArray = new UserInfo[mRemoveFav.length - 1];
					// The two copies skip index i: for users [a, b, c] with i of 1, the result is
					// [a, c].
					System.arraycopy(mRemoveFav, 0, mNewFavArray, 0, i);
					System.arraycopy(mRemoveFav, i + 1, mNewFavArray, i,
							mNewFavArray.length - i);
					mWengItem.setFav_users(mNewFavArray);
					break;
				}
			}
			// After a removal, a row that drops below getmFavNum() children hides the last child,
			// the more avatar. Otherwise the user that slid into slot getmFavNum() - 2 is shown;
			// with 8 that is child 6.
			if (mFavUsersLayout.getChildCount() < FavLayoutParameter
					.getInstance().getmFavNum()) {
				mFavUsersLayout.getChildAt(mFavUsersLayout.getChildCount() - 1)
						.setVisibility(View.INVISIBLE);
			} else {
				mFavUsersLayout.getChildAt(
						FavLayoutParameter.getInstance().getmFavNum() - 2)
						.setVisibility(View.VISIBLE);
			}
		}
		mFavUsersLayout.invalidate();
	}

	/**
	 * Same rendering as switchFavorite, for the collect counter and star drawable.
	 */
	private void switchCollect(long collNum) {
		if (1 == mIsCol) {
			tvCollection.setTextColor(Color.parseColor("#ff8c00"));
			tvCollection.setText(setNum(collNum));
			tvCollection.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.icon_star_14), null, null, null);
		} else {
			tvCollection.setTextColor(Color.parseColor("#929292"));
			tvCollection.setText(setNum(collNum));
			tvCollection.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.icon_star_gray14), null, null, null);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.topbar_leftbutton_image:
			finish();
			break;

		case R.id.topbar_rightbutton_image:
			// Share and menu need a login; otherwise the login screen opens instead.
			if (WengApplication.getInstance().LOGIN_USER_INFO.isLogin()) {
				if (WengApplication.getInstance().LOGIN_USER_INFO.mUid
						.equals(String.valueOf(mWengItem.getUid()))) {
					createTopbarDialog().show();
				} else {
					ShareModel sm = new ShareModel();
					sm.uname = mWengItem.getUserinfo().getUname();
					sm.mdd = mWengItem.getMddname();
					sm.titleUrl = "http://m.weng.example/weng/detail.php?id="
							+ mWengItem.getWengid();
					// The share image path is the disk cache entry for the first image URL; a weng
					// without images is shared without one.
					if (mWengItem.getContent() != null && mWengItem.getContent().length > 0) {
						// Share image path is looked up in the image loader's disk cache under the
						// first image URL.
						sm.imageUrl = mWengItem.getContent()[0].getPurl();
						sm.imagePath = imageLoader
								.getDiskCache()
								.get(mWengItem.getContent()[0].getPurl()).getPath();
					}
					// This direct share sets no title, unlike the share item in
					// createTopbarDialog.
					sm.text = mWengFormatContentText;
					WengShareAPI.getInstance().showShare(WengDetailActivity.this,sm,1);
				}
			} else {
				LoginActivity.launch(this);
			}
			break;

		case R.id.tv_fav_evaluation:
			if (WengApplication.getInstance().LOGIN_USER_INFO.isLogin()) {
				// The request carries mIsFav before it is flipped, so it sends the current state.
				// The count and views then change at once through onCallbacked, without waiting
				// for a response.
				PostFavoriteWengAPI.getInstance().request(this, mWengId,
						mIsFav);
				Bundle bundle = new Bundle();
				bundle.putString("type", "fav");
				if (mIsFav == 0) {
					bundle.putString("ar", "on");
					mWengItem.setFav_num(mWengItem.getFav_num() + 1);
					// "num" is the count after the change, narrowed to int, and "ar" is on when
					// favoriting and off when undoing.
					bundle.putInt("num", (int) mWengItem.getFav_num());
				} else {
					bundle.putString("ar", "off");
					mWengItem.setFav_num(mWengItem.getFav_num() - 1);
					bundle.putInt("num", (int) mWengItem.getFav_num());
				}
				onCallbacked(bundle);
			} else {
				LoginActivity.launch(this);
			}
			break;

		case R.id.tv_collection_evaluation:
			if (WengApplication.getInstance().LOGIN_USER_INFO.isLogin()) {
				// Same optimistic flow as favorite: request with the old flag, adjust the count,
				// then toggle through onCallbacked.
				PostCollectWengAPI.getInstance().request(this, mWengId, mIsCol);
				Bundle bundle = new Bundle();
				bundle.putString("type", "col");
				if (mIsCol == 0) {
					bundle.putString("ar", "on");
					mWengItem.setCol_num(mWengItem.getCol_num() + 1);
					bundle.putInt("num", (int) mWengItem.getCol_num());
				} else {
					bundle.putString("ar", "off");
					mWengItem.setCol_num(mWengItem.getCol_num() - 1);
					bundle.putInt("num", (int) mWengItem.getCol_num());
				}
				onCallbacked(bundle);

			} else {
				LoginActivity.launch(this);
			}
			break;

		case R.id.tv_weng_evaluation:
			if (WengApplication.getInstance().LOGIN_USER_INFO.isLogin()) {
				WengEvaluationActivity.launch(this, String.valueOf(mWengId));
			} else {
				LoginActivity.launch(this);
			}
			break;

		case R.id.weng_detail_web_imageview:
			// Opens the first image only, when the weng has one.
			if (mWengItem.getContent() != null && mWengItem.getContent().length > 0) {
				WengImageActivity.launch(WengDetailActivity.this, mWengItem
						.getContent()[0].getPurl());
			}
			break;

		case R.id.weng_detail_user_avatar:
			if (mWengItem != null) {
				UserProfileActivity.launch(this,
						String.valueOf(mWengItem.getUid()));
			}
			break;

		case R.id.weng_detail_poi_layout:
			if (mWengItem != null) {
				PoiActivity.launch(this, mWengItem.getLat(),
						mWengItem.getLng(), mWengItem.getMddname());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Joins the user name, place and link into one share title around fixed text.
	 */
	private String shareTitle(String uname, String poi, String url) {
		return new StringBuilder().append(uname).append("分享了一张来自")
				.append(poi).append("的照片").append(url).toString();
	}

	/**
	 * Builds the owner's bottom menu of four centred items. Item 0 shares with a title, item 1
	 * opens the editor, and item 2 asks for confirmation before deleteWeng. Item 3 falls to the
	 * default branch and just closes the menu.
	 */
	public Dialog createTopbarDialog() {
		SpannableString[] items = new SpannableString[4];

		items[0] = new SpannableString("分享嗡嗡");
		items[0].setSpan(new AlignmentSpan.Standard(
				Layout.Alignment.ALIGN_CENTER), 0, items[0].length(), 0);

		items[1] = new SpannableString("编辑嗡嗡");
		items[1].setSpan(new AlignmentSpan.Standard(
				Layout.Alignment.ALIGN_CENTER), 0, items[1].length(), 0);

		items[2] = new SpannableString("删除嗡嗡");
		items[2].setSpan(new AlignmentSpan.Standard(
				Layout.Alignment.ALIGN_CENTER), 0, items[2].length(), 0);

		items[3] = new SpannableString("取消");
		items[3].setSpan(new AlignmentSpan.Standard(
				Layout.Alignment.ALIGN_CENTER), 0, items[3].length(), 0);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					ShareModel sm = new ShareModel();
					sm.uname = mWengItem.getUserinfo().getUname();
					sm.mdd = mWengItem.getMddname();
					sm.titleUrl = "http://m.weng.example/weng/detail.php?id="
							+ mWengItem.getWengid();
					if (mWengItem.getContent() != null && mWengItem.getContent().length > 0) {
						sm.imageUrl = mWengItem.getContent()[0].getPurl();
						sm.imagePath = imageLoader.getDiskCache()
								.get(mWengItem.getContent()[0].getPurl()).getPath();
					}
					sm.text = mWengFormatContentText;
					sm.title = shareTitle(sm.uname,sm.mdd,sm.titleUrl);
					WengShareAPI.getInstance().showShare(WengDetailActivity.this,sm,1);
					break;
				case 1:
					editWeng();
					break;
				case 2:
					new AlertDialog.Builder(WengDetailActivity.this)
							.setMessage("是否确认要删除该条嗡嗡？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											deleteWeng();
										}
									}).setNegativeButton("取消", null).create()
							.show();
					break;
				default:
					break;
				}
			}
		});

		Dialog dlg = builder.create();
		// Gravity on the dialog window pins the menu to the bottom of the screen.
		dlg.getWindow().setGravity(Gravity.BOTTOM);

		return dlg;
	}

	/**
	 * Fills the shared publish session from this weng and opens the publish screen in edit mode.
	 * clean() runs first so fields from an earlier draft do not leak into the edit.
	 */
	protected void editWeng() {
		PublishSessionContext.getInstance().clean();
		PublishSessionContext publishSessionContext = PublishSessionContext
				.getInstance();
		if (!TextUtils.isEmpty(mWengItem.getWeng())) {
			publishSessionContext.getPublishItem().setWengContent(
					mWengItem.getWeng());
		}
		publishSessionContext.getPublishItem().setLat(
				"" + mWengItem.getLat());
		publishSessionContext.getPublishItem().setLng(
				"" + mWengItem.getLng());
		// Place fields are copied only when the weng has a place name; the type is set to 0 with
		// them.
		if (!TextUtils.isEmpty(mWengItem.getPoiname())) {
			publishSessionContext.getPublishItem().setPoiName(
					mWengItem.getPoiname());
			publishSessionContext.getPublishItem().setmPoiType(0);
			publishSessionContext.getPublishItem().setPoiId(
					mWengItem.getPoiid());
		}
		// optime is multiplied by 1000 into the long the publish item stores.
		publishSessionContext.getPublishItem().setPtime(mWengItem.getOptime() * 1000l);
		
		ImageContent [] images = mWengItem.getContent();
		
		// Uses the thumbnail URL of the first image, or none when the weng has no image.
		PublishActivity.launch(this, images != null && images.length > 0 ? images[0].getTurl() : null,
				mWengId, EDIT_WENG);
		// Set after launch; PublishActivity calls doAfterEdit on this screen once the edit is
		// saved.
		PublishActivity.mAfterEditListener = this;
	}

	/**
	 * Sends a delete request for this weng as an authorised POST-style task (httpMethod 1, t =
	 * del_weng) and closes the screen right away without waiting for a result.
	 */
	protected void deleteWeng() {
		HttpDataTask task = new HttpDataTask();
		task.httpMethod = 1;
		task.params = new HashMap<>();
		task.requestUrl = "https://m.weng.example/ww5/post.php";
		task.params.put("t", "del_weng");
		if (mWengId != -1) {
			task.params.put("wengid", "" + mWengId);
		}
		CommonAuth.auth(task);
		// Registers this activity for the task's index so onRequestSuccess can show the deleted
		// toast.
		DataObserver.getInstance().addRequestObserver(this, task.index);
		WengApplication.getInstance().WengHttpProvider.request(task);
		finish();
	}

	@Override
	public void onGetStarted(DataTask task) {

	}

	@Override
	public void onGetFailed(DataTask task) {
		Toast.makeText(WengDetailActivity.this, "网络访问失败,请重新刷新!",
				Toast.LENGTH_SHORT).show();
		onLoadComplete();
	}

	/**
	 * Called by the provider after a reply page loads: it copies the new-message counters, updates
	 * the footer and ends the refresh.
	 */
	@Override
	public void onGetSuccess(DataTask task) {
		setNewsPrompted();
		footViewCtrl();
		onLoadComplete();
	}

	@Override
	public void onChangeData() {

	}

	/**
	 * footViewCtrl gives -1 when there is no model, 0 when there is no further page, and 1 when
	 * one exists, which is loaded here.
	 */
	@Override
	public void onLastItemVisible() {
		long status = footViewCtrl();
		if (-1 == status) {
			Toast.makeText(WengDetailActivity.this, "网络错误！",
					Toast.LENGTH_SHORT).show();
		} else if (0 == status) {
		} else if (1 == status) {
			mProvider.onClickPullUpView();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down asks the provider to reload from the top.
		mProvider.onClickPullDownView();
	}

	/**
	 * Stops both the full-screen progress and the pull-to-refresh indicator.
	 */
	private void onLoadComplete() {
		hideProgress();
		mPullToRefreshListView.onRefreshComplete();
	}

	/**
	 * Returns the model's nextPage, or -1 without a model. The footer is shown for 1 and hidden
	 * for 0, and other values leave it unchanged.
	 */
	private long footViewCtrl() {
		long status = -1;
		if (mWengDetailItem != null) {
			status = mWengDetailItem.nextPage;
			if (0 == mWengDetailItem.nextPage) {
				mFooterView.setVisibility(View.INVISIBLE);
			} else if (1 == mWengDetailItem.nextPage) {
				mFooterView.setVisibility(View.VISIBLE);
			}
		}
		return status;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports page start and resume to the analytics agent; onPause reports the matching end.
		MobclickAgent.onPageStart(WengDetailActivity.class.getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(WengDetailActivity.class.getName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null in id mode when the weng never arrived, since the header is built only after it
		// loads.
		if (mWebImageView != null) {
			mWebImageView.setImageDrawable(null);
			mWebImageView.setOnClickListener(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Reloads replies 400 ms after any result, for example after replying; mProvider may be
		// null when the page was never built.
		WengApplication.getInstance().getApplicationHandler()
				.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mProvider != null) {
							mProvider.onClickPullDownView();
						}
					}
				}, 400);
	}

	/**
	 * Applies a favorite or collect change from a bundle with "type" (fav or col), "ar" and "num".
	 * The flag is flipped first, so addFavView gets 1 to add the user and 0 to remove them. The
	 * count is redrawn from "num". Any other type only forwards the bundle.
	 */
	public void onCallbacked(Bundle bundle) {
		String type = bundle.getString("type");
		int num = bundle.getInt("num");

		if ("fav".equals(type)) {
			mIsFav = (mIsFav == 1) ? 0 : 1;
			switchFavorite(num);
			addFavView(mIsFav);
		}

		if ("col".equals(type)) {
			mIsCol = (mIsCol == 1) ? 0 : 1;
			switchCollect(num);
		}
		if (mCardHandler != null) {
			Message msg = Message.obtain();
			// Message 100 carries the same bundle (type, ar, num) to the card that opened this
			// detail, when one did.
			msg.what = 100;
			msg.obj = bundle;
			mCardHandler.sendMessage(msg);
		}

	}

	/**
	 * The id-mode counterpart of the object-mode setup in onCreate, run once the weng is fetched.
	 */
	@Override
	public void onGetWengDetail(Weng weng) {
		mWengItem = weng;
		mWengDetailItem = new WengDetailListModel(mWengId);
		initFooterView();
		initView();
		showWeng();

	}

	@Override
	public void onGetWengDetailError(String msg) {
		hideProgress();
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequestAdded(DataTask task) {

	}

	@Override
	public void onRequestStart(DataTask task) {

	}

	@Override
	public void onRequestSuccess(DataTask task) {
		// Reached through the observer registered in deleteWeng.
		Toast.makeText(WengDetailActivity.this, "你残忍地删除了一条嗡嗡！",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequestFailed(DataTask task) {

	}

	@Override
	public void onRequestCanceled(DataTask task) {

	}

	/**
	 * Called after an edit is saved; it replaces mWengItem and refreshes the time, text and place
	 * views only. Image, counters and avatars stay as they were. A null weng in the item leaves
	 * everything unchanged.
	 */
	@Override
	public void doAfterEdit(WengListModel.WengListModelItem wengItem) {
		if (wengItem.weng != null) {
			mWengItem = wengItem.weng;
			if (!TextUtils.isEmpty(wengItem.weng.getPtime())) {
				mPublishTimeTextView.setText(wengItem.weng.getPtime());
			} else {
				mPublishTimeTextView.setText("");
			}
			String wengContent = wengItem.weng.getWeng();
			if (!TextUtils.isEmpty(wengContent)) {
				mPublishContentTextView.setVisibility(View.VISIBLE);
				TextSpannableHelper h = new TextSpannableHelper(this,
						wengContent,
						0);
				SpannableStringBuilder spannableContent = h.getSpannable();
				mWengFormatContentText = spannableContent.toString();
				mPublishContentTextView.setText(spannableContent);
			} else {
				mPublishContentTextView.setVisibility(View.GONE);
			}
			mMddNameTextView.setText(wengItem.weng.getMddname());
			String poiName = wengItem.weng.getPoiname();
			double base_log = wengItem.weng.getLng();
			double base_lat = wengItem.weng.getLat();

			if (!TextUtils.isEmpty(poiName)) {
				mPoiCoordinateNameTextView.setText(poiName);
			} else {
				mPoiCoordinateNameTextView
						.setText(MathUtils.formatCoordinateString(base_lat,
								base_log));
			}
		}
	}

	/**
	 * Copies the model's new-message counters into the shared tips object, then setTips() applies
	 * them.
	 */
	private void setNewsPrompted() {
		mTipsOfNewMessage.setFanscount(mWengDetailItem.fanscount);
		mTipsOfNewMessage.setMsgcount(mWengDetailItem.msgcount);
		mTipsOfNewMessage.setNoticecount(mWengDetailItem.noticecount);
		mTipsOfNewMessage.setSmscount(mWengDetailItem.smscount);
		mTipsOfNewMessage.setNewweng(mWengDetailItem.newweng);
		mTipsOfNewMessage.setNewselection(mWengDetailItem.newselection);
		mTipsOfNewMessage.setNewact(mWengDetailItem.newact);
		mTipsOfNewMessage.setNewsub(mWengDetailItem.newsub);
		mTipsOfNewMessage.setTips();
	}

	/**
	 * Rows without a reply do nothing. The user's own reply offers reply or delete, and anyone
	 * else's opens the reply screen aimed at that reply's author.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		WengDetailListModel.WengDetailListModelItem item = (WengDetailListModel.WengDetailListModelItem) adapterView
				.getItemAtPosition(position);
		if (item != null) {
			Reply r = item.reply;
			if (r != null) {
				long uid = r.getUid();
				// The login uid is compared as a string with the reply's numeric uid.
				if (WengApplication.getInstance().LOGIN_USER_INFO.mUid
						.equals(new StringBuilder().append(uid).toString())) {
					deleteReplyDialog(r).show();
				} else {
					WengEvaluationActivity.launch(WengDetailActivity.this,
							new StringBuilder().append(r.getWengid())
									.toString(), r.getUserinfo().getUname(),
							new StringBuilder().append(r.getUserinfo().getUid())
									.toString());
				}
			}
		}
	}

	/**
	 * Item 0 opens the reply screen for this reply's author, and item 1 asks before deleting.
	 */
	private Dialog deleteReplyDialog(final Reply r) {
		AlertDialog dialog = new AlertDialog.Builder(this).setItems(
				new String[] { "回复", "删除" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							if (r != null) {
								WengEvaluationActivity.launch(
										WengDetailActivity.this, new StringBuilder()
												.append(r.getWengid())
												.toString(), r.getUserinfo()
												.getUname(), new StringBuilder()
												.append(r.getUserinfo().getUid())
												.toString());
							}
						} else if (1 == which) {
							deleteReplyConfirmDialog(r);
						}
					}
				}).create();
		return dialog;
	}

	private void deleteReplyConfirmDialog(final Reply r) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage("确定要删除这条评论吗?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The result arrives in onRespondCallback.
								PostDeleteReplyAPI.getInstance()
										.setCallBack(
												WengDetailActivity.this)
										.request(r.getId(), r.getWengid());
							}
						}).setNegativeButton("取消", null).create();
		dialog.show();
	}

	/**
	 * Pads small counts with trailing spaces so the counter keeps a similar width: 7 gives "7"
	 * plus four spaces, 42 gives "42" plus two, and 120 stays "120". A negative count fails the
	 * first test and gets two spaces.
	 */
	private String setNum(long num) {
		String numText;
		if (num >= 0 && num < 10) {
			numText = num + "  " + "  ";
		} else if (num < 100) {
			numText = num + "  ";
		} else {
			numText = "" + num;
		}
		return numText;
	}


	@Override
	public void onRespondCallback(Bundle bundle) {
		// A true "status" means the reply was removed; the list reloads 400 ms later to drop it.
		boolean status = bundle.getBoolean("status");
		if (status) {
			WengApplication.getInstance().getApplicationHandler()
					.postDelayed(new Runnable() {
						@Override
						public void run() {
							mProvider.onClickPullDownView();
						}
					}, 400);
			Toast.makeText(WengDetailActivity.this, "删除回复成功！",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(WengDetailActivity.this, "删除回复失败！",
					Toast.LENGTH_SHORT).show();
		}

	}

}
