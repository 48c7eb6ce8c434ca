/*
 * Binds one favourite-user row and opens that user's profile when the row is tapped. init caches
 * the row's views and registers the holder as the whole row's click listener. reloadData fills
 * avatar, name, intro, place name and gender icon from the model item, and it keeps that item.
 * onClick reads the kept item, so a tap always refers to whichever item was bound last, and it
 * needs a non-null bind before the first tap.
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
import com.calterio.wengweng.activity.UserProfileActivity;
import com.calterio.wengweng.model.FavUserListModel;
import com.calterio.wengweng.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FavUserListItemViewHolder extends ListItemViewHolder implements View.OnClickListener{
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private CircleImageView ivIcon;
	private TextView tvName;
	private TextView tvIntro;
	private TextView tvDistance;
	private TextView tvMdd;
	private TextView tvTime;
	private ImageView ivGemder;
	private TextView tvHasios;
	/**
	 * Set on every reloadData and read by onClick; this field carries the bound user from binding
	 * to clicking.
	 */
	private FavUserListModel.FavUserListModelItem item;


	@Override
	public int getResId() {
		return R.layout.item_serach_friend;
	}

	@Override
	public void init(View view) {
		ivIcon = (CircleImageView) view.findViewById(R.id.search_friend_item_icon);
		tvName = (TextView) view.findViewById(R.id.search_friend_item_name);
		tvIntro = (TextView) view.findViewById(R.id.search_friend_item_intro);
		tvDistance = (TextView) view.findViewById(R.id.search_friend_item_distance);
		tvMdd = (TextView) view.findViewById(R.id.search_friend_item_mdd);
		tvTime = (TextView) view.findViewById(R.id.search_friend_item_time);
		ivGemder = (ImageView) view.findViewById(R.id.search_friend_item_gender);
		tvHasios = (TextView) view.findViewById(R.id.search_friend_item_hasios);
		// The click listener is attached to the root view, so a tap anywhere in the row reaches
		// onClick.
		view.setOnClickListener(this);
	}

	@Override
	protected void reloadData(ModelItem data) {
		item = (FavUserListModel.FavUserListModelItem) data;
		if (item != null) {
			if (!TextUtils.isEmpty(item.ulogo)) {
				imageLoader.displayImage(item.ulogo, ivIcon, WengApplication.getInstance().avatarImageOptions);
			} else {
				// A null URI makes the image loader cancel any pending load for this view and
				// apply the empty-URI handling of its default options.
				imageLoader.displayImage(null, ivIcon);
			}

			if (!TextUtils.isEmpty(item.uname)) {
				tvName.setText(item.uname);
			} else {
				tvName.setText("");
			}

			if (!TextUtils.isEmpty(item.intro)) {
				tvIntro.setText(item.intro);
			} else {
				tvIntro.setText("");
			}

			// A non-empty place name shows and fills the place view. An empty one hides both the
			// place view and the distance view.
			if (!TextUtils.isEmpty(item.mddname)) {
				tvMdd.setVisibility(View.VISIBLE);
				tvMdd.setText(item.mddname);
			} else {
				tvDistance.setVisibility(View.GONE);
				tvMdd.setVisibility(View.GONE);
			}

			// A ugender of 0 picks the female icon and 1 picks the male icon. Any other value
			// hides the view.
			ivGemder.setVisibility(View.VISIBLE);
			if (item.ugender == 0) {
				ivGemder.setBackgroundResource(R.drawable.icon_female);
			} else if (item.ugender == 1) {
				ivGemder.setBackgroundResource(R.drawable.icon_male);
			} else {
				ivGemder.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The uid is turned into a string by concatenation; for example, uid 42 is passed as "42".
		UserProfileActivity.launch(context, (item.uid + ""));
	}

}
