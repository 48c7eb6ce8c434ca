/*
 * Binds one row of a ranking list that is either a title row with icon and text or a user row with
 * avatar, name, intro and a follow toggle. The toggle is two views where at most one is visible,
 * chosen by the holder's isFriend copy of the item's state. A tap by a logged-in user sends a
 * follow request, flips isFriend, writes it back to the item and swaps the visible view; a tap
 * while logged out opens the login screen instead.
 */
package com.calterio.wengweng.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fo.export.listitemview.ListItemViewHolder;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.LoginActivity;
import com.calterio.wengweng.api.PostFollowFriendAPI;
import com.calterio.wengweng.model.RankingListModel;
import com.calterio.wengweng.utils.UmengEventUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 排行榜页listviewItemviewholder
 *
 */
public class RankingListItemViewHolder extends ListItemViewHolder implements
		View.OnClickListener {

	/**
	 * -1 until a user row is bound; any value other than 1 is treated as not followed on tap.
	 */
	private int isFriend = -1;
	/**
	 * User id as text, sent with each follow request.
	 */
	private String mFocusUid = "";
	/** The bound user row; a tap writes the new follow state back to it. */
	private RankingListModel.RankingUsersItem mItem;

	/** 图片加载 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Container shown only for title rows.
	 */
	private View mTitleView;
	private ImageView mTitleIconImageView;
	private TextView mTitleTextView;

	/**
	 * Container shown only for user rows.
	 */
	private View mContentView;
	private ImageView mUserLogoImageView;
	private TextView mUserNameTextview;
	private TextView mUserIntroTextView;
	private TextView mFocusTextViewTrue;
	private TextView mFocusTextViewFalse;

	@Override
	public int getResId() {
		return R.layout.item_ranking_list;
	}

	@Override
	public void init(View view) {
		mTitleView = view.findViewById(
				R.id.item_ranking_list_title_view);
		mTitleIconImageView = (ImageView) view
				.findViewById(R.id.item_ranking_list_title_imageview);
		mTitleTextView = (TextView) view
				.findViewById(R.id.item_ranking_list_title_text);

		mContentView = view.findViewById(
				R.id.item_ranking_list_item_layout);
		mUserLogoImageView = (ImageView) view
				.findViewById(R.id.item_ranking_list_item_icon);
		mUserNameTextview = (TextView) view
				.findViewById(R.id.item_ranking_list_item_content_name);
		mUserIntroTextView = (TextView) view
				.findViewById(R.id.item_ranking_list_item_content_intro);
		mFocusTextViewTrue = (TextView) view
				.findViewById(R.id.item_ranking_list_focus_view_true);
		mFocusTextViewFalse = (TextView) view
				.findViewById(R.id.item_ranking_list_focus_view_false);

		// Both views share one handler; onClick tells them apart by id.
		mFocusTextViewTrue.setOnClickListener(this);
		mFocusTextViewFalse.setOnClickListener(this);

	}

	@Override
	protected void reloadData(ModelItem modelItem) {
		RankingListModel.RankingUsersItem item = (RankingListModel.RankingUsersItem) modelItem;

		// 1 表示展示标题行
		if (item.isShowTitle == RankingListModel.RankingUsersItem.TITLE) {
			// Title rows hide the user content entirely, and user rows do the reverse below.
			mTitleView.setVisibility(View.VISIBLE);
			mContentView.setVisibility(View.GONE);

			// The icon is loaded only when a URL is present.
			if (!TextUtils.isEmpty(item.icon)) {
				imageLoader.displayImage(item.icon,
						mTitleIconImageView, WengApplication
								.getInstance().wengImageOptions);
			}
			if (!TextUtils.isEmpty(item.title)) {
				mTitleTextView.setText(item.title);
			} else {
				mTitleTextView.setText("");
			}

		} else {
			mContentView.setVisibility(View.VISIBLE);
			mTitleView.setVisibility(View.GONE);

			// Avatars use the avatar image options rather than the general image options.
			if (!TextUtils.isEmpty(item.ulogo)) {
				imageLoader.displayImage(item.ulogo,
						mUserLogoImageView, WengApplication
								.getInstance().avatarImageOptions);
			}
			if (!TextUtils.isEmpty(item.uname)) {
				mUserNameTextview.setText(item.uname);
			} else {
				mUserNameTextview.setText("");
			}
			if (!TextUtils.isEmpty(item.content)) {
				mUserIntroTextView.setText(item.content);
			} else {
				mUserIntroTextView.setText("");
			}
			// The follow state is copied into the holder so taps can toggle it without rebinding.
			// A tap also sets item.isfriend, so a rebind shows the new state.
			this.isFriend = item.isfriend;
			mItem = item;
			changeAddFriendImage(isFriend);
			// Example: uid 42 is stored as "42".
			mFocusUid = item.uid + "";

		}

	}

	@Override
	public void onClick(View v) {

		// Both cases run the same logic, so a tap on either view toggles the state.
		switch (v.getId()) {
		case R.id.item_ranking_list_focus_view_true:
			if (WengApplication.getInstance().LOGIN_USER_INFO
					.isLogin()) {
				// Example: isFriend 1 sends a request with 1 and sets it to 0; any other value
				// sends 0 and sets it to 1. The request is sent before the local state changes.
				if (1 == isFriend) {
					PostFollowFriendAPI.getInstance().request(context, mFocusUid, 1);
					isFriend = 0;
				} else {
					PostFollowFriendAPI.getInstance().request(context, mFocusUid, 0);
					isFriend = 1;
				}
				mItem.isfriend = isFriend;
				changeAddFriendImage(isFriend);
				
			} else {
				// Logged-out taps change no state.
				LoginActivity.launch(context);
				UmengEventUtils.clickLogin(context);
			}
			break;
		case R.id.item_ranking_list_focus_view_false:
			if (WengApplication.getInstance().LOGIN_USER_INFO
					.isLogin()) {
				if (1 == isFriend) {
					PostFollowFriendAPI.getInstance().request(context, mFocusUid, 1);
					isFriend = 0;
				} else {
					PostFollowFriendAPI.getInstance().request(context, mFocusUid, 0);
					isFriend = 1;
				}
				mItem.isfriend = isFriend;
				changeAddFriendImage(isFriend);
			} else {
				LoginActivity.launch(context);
				UmengEventUtils.clickLogin(context);
			}

			break;
		default:
			break;
		}

	}

	/**
	 * 关注按钮的显示情况
	 */
	private void changeAddFriendImage(int isFriend) {
		// 0 shows the true view and 1 shows the false view; any other value leaves both
		// visibilities unchanged.
		if (isFriend == 0) {
			mFocusTextViewTrue.setVisibility(View.VISIBLE);
			mFocusTextViewFalse.setVisibility(View.INVISIBLE);
			
		} else if (isFriend == 1) {
			mFocusTextViewTrue.setVisibility(View.INVISIBLE);
			mFocusTextViewFalse.setVisibility(View.VISIBLE);

		}
	}


}
