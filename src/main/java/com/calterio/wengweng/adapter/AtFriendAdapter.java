/*
 * Binds rows of SearchFriendListModel.SearchFriendItem for picking friends to mention, each with
 * an avatar, a name and a marked or unmarked icon. A section is the character code of an item's
 * first sort letter. getView shows the letter header only on the row that getPositionForSection
 * reports as the first row of that section. updateListView swaps in a new list, and the overridden
 * notifyDataSetChanged copies it into adapterItemList before the normal refresh.
 */
package com.calterio.wengweng.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fo.export.model.ModelItem;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.model.setting.SearchFriendListModel;
import com.calterio.wengweng.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 选择@好友(支持SectionIndexer)列表
 */
public class AtFriendAdapter extends BaseAdapter implements SectionIndexer{
	/** @好友数据 */
	ArrayList<ModelItem> modelItemList = null;
	/** 适配 UI 数据 */
	protected ArrayList<ModelItem> adapterItemList = new ArrayList<ModelItem>();
	private Context mContext;
	/**
	 * The list is kept by reference, so callers that change it must call updateListView or
	 * notifyDataSetChanged to redraw.
	 */
	public AtFriendAdapter(Context context,ArrayList<ModelItem> list){
		this.mContext = context;
		this.modelItemList = list;
	}
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param list
	 */
	public void updateListView(ArrayList<ModelItem> list){
		this.modelItemList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return modelItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return modelItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Every element is cast to SearchFriendItem, so the list may hold only that type.
		final SearchFriendListModel.SearchFriendItem item = (SearchFriendListModel.SearchFriendItem) modelItemList.get(position);
		if(view == null){
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_at_friend, null);
			viewHolder.tvLetter = (TextView)view.findViewById(R.id.at_friend_first_letter);
			viewHolder.ivIcon = (CircleImageView)view.findViewById(R.id.at_friend_item_icon);
			viewHolder.tvName = (TextView)view.findViewById(R.id.at_friend_item_name);
			viewHolder.ivMark = (ImageView)view.findViewById(R.id.at_friend_item_mark);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)view.getTag();
		}
		
		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现
		if(position == getPositionForSection(section)){
			// With sort letters B, B, C, row 1 gets section 66 and getPositionForSection(66)
			// returns 0, so its header is hidden; rows 0 and 2 show B and C.
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(item.getSortLetters());
		}else{
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		// A null URI still goes through the loader, so a recycled row drops the previous row's
		// avatar.
		if (!TextUtils.isEmpty(item.ulogo))
			viewHolder.imageLoader.displayImage(item.ulogo, viewHolder.ivIcon, WengApplication.getInstance().avatarImageOptions);
		else
			viewHolder.imageLoader.displayImage(null, viewHolder.ivIcon);
		if (!TextUtils.isEmpty(item.uname)) {
			viewHolder.tvName.setText(item.uname);
		} else {
			// Explicit empty text keeps a recycled row from showing the last name bound to it.
			viewHolder.tvName.setText("");
		}
		if(item.getIsMark() == 0){
			viewHolder.ivMark.setImageResource(R.drawable.icon_at_friend_unmark);
		}else{
			viewHolder.ivMark.setImageResource(R.drawable.icon_at_friend_mark);
		}
		return view;
	}

	@Override
	public int getSectionForPosition(int position) {
		SearchFriendListModel.SearchFriendItem item = (SearchFriendListModel.SearchFriendItem) modelItemList.get(position);
		// Returns the raw char code of the first letter without upper-casing; an empty sort string
		// throws here.
		return item.getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan that upper-cases each item's first letter before comparing, returning the
		// first matching index or -1 when no item matches.
		for(int i = 0; i<getCount(); i++){
			SearchFriendListModel.SearchFriendItem item = (SearchFriendListModel.SearchFriendItem) modelItemList.get(i);
			String sortStr = item.getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if(firstChar == section){
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	private String getAlpha(String str){
		String sortStr = str.trim().substring(0,1).toUpperCase();
		if(sortStr.matches("[A-Z]")){
			return sortStr;
		}else{
			return "#";
		}
	}
	
	static final class ViewHolder{
		ImageLoader imageLoader = ImageLoader.getInstance();
		TextView tvLetter;
		CircleImageView ivIcon;
		TextView tvName;
		ImageView ivMark;
	}
	
	/**
	 * 同步处理modelItemList,adapterItemList,并刷新Adapter的UI
	 */
	@Override
	public void notifyDataSetChanged() {
		// adapterItemList is refilled on each refresh, while getCount and getItem read
		// modelItemList directly.
		adapterItemList.clear();
		adapterItemList.addAll(modelItemList);
		super.notifyDataSetChanged();
	}
}
