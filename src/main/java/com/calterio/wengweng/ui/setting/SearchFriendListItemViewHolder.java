/*
 * Binds one person row from a search result. reloadData writes all eight views on each call,
 * clearing the text or hiding a view when its field is empty, so a recycled row keeps nothing from
 * its previous item. The avatar, name, intro, a distance-or-mdd line, mtime, a hasios note and a
 * gender icon are each driven by fields of SearchFriendItem.
 */
package com.calterio.wengweng.ui.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fo.export.listitemview.ListItemViewHolder;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.model.setting.SearchFriendListModel;
import com.calterio.wengweng.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SearchFriendListItemViewHolder extends ListItemViewHolder {
	private CircleImageView ivIcon;
	private TextView tvName;
	private TextView tvIntro;
	private TextView tvDistance;
	private TextView tvMdd;
	private TextView tvTime;
	private ImageView ivGemder;
	private TextView tvHasios;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private SearchFriendListModel.SearchFriendItem item;
	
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
	}

	@Override
	protected void reloadData(ModelItem modelItem) {
		// The cast assumes only SearchFriendItem reaches this holder; any other ModelItem type
		// throws ClassCastException.
		item = (SearchFriendListModel.SearchFriendItem)modelItem;
		
		if(!TextUtils.isEmpty(item.ulogo)){
			// The avatar is requested only when ulogo is non-empty. Otherwise the row's icon is
			// cleared, so a recycled row never shows the previous person's avatar.
			imageLoader.displayImage(item.ulogo, ivIcon, WengApplication.getInstance().avatarImageOptions);
		}else{
			imageLoader.displayImage(null, ivIcon);
		}
		
		if(!TextUtils.isEmpty(item.uname)){
			tvName.setText(item.uname);
		}else{
			tvName.setText("");
		}
		
		// Only hasios 0 shows the note. Any other value, for example 1 or -1, hides it.
		if(item.hasios==0){
			tvHasios.setVisibility(View.VISIBLE);
			tvHasios.setText("( 蚂蜂窝网站用户)");
		}else{
			tvHasios.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(item.intro)){
			tvIntro.setText(item.intro);
		}else{
			tvIntro.setText("");
		}
		
		//设置距离和目的地
		if(!TextUtils.isEmpty(item.distance)){
			// Distance takes priority over mdd. Each branch leaves at most one of the two views
			// visible and hides the other.
			tvDistance.setVisibility(View.VISIBLE);
			tvDistance.setText(item.distance);
			tvMdd.setVisibility(View.GONE);
		}else if(!TextUtils.isEmpty(item.mdd)){
			tvDistance.setVisibility(View.GONE);
			tvMdd.setVisibility(View.VISIBLE);
			tvMdd.setText(item.mdd);
		}else{
			tvDistance.setVisibility(View.GONE);
			tvMdd.setVisibility(View.GONE);
		}
		
		// GONE, unlike an empty text, also frees the space the view took in the layout.
		if(!TextUtils.isEmpty(item.mtime)){
			tvTime.setVisibility(View.VISIBLE);
			tvTime.setText(item.mtime);
		}else{
			tvTime.setVisibility(View.GONE);
		}
		// Visibility is reset to VISIBLE first because a recycled row may still be GONE from an
		// earlier item. ugender 0 picks the female icon and 1 the male icon; any other value, for
		// example 2, hides the icon.
		ivGemder.setVisibility(View.VISIBLE);
		if(item.ugender==0){
			ivGemder.setBackgroundResource(R.drawable.icon_female);
		}else if(item.ugender==1){
			ivGemder.setBackgroundResource(R.drawable.icon_male);
		}else{
			ivGemder.setVisibility(View.GONE);
		}
	}
}
