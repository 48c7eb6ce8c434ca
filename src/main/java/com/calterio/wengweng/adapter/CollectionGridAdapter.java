/*
 * Feeds a GridView of square collection thumbnails whose size comes from the screen width, a fixed
 * gap and the column count. The constructor converts the gap from dp to pixels once and derives
 * the cell width, and setmColumn recomputes it when the column count changes. getView applies that
 * width to each thumbnail, loads the image by URL, and forwards taps to the
 * CollectionImageCheckListener with the item and its position.
 */
package com.calterio.wengweng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calterio.app.pickmultyimg.util.DisplayMetricsTools;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.model.setting.CollectionListModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏GridView适配器
 */
public class CollectionGridAdapter extends BaseAdapter{
    /** 适配 UI 数据 收藏列表*/
    protected ArrayList<CollectionListModel.CollectionListModelItem> adapterItemList = new ArrayList<CollectionListModel.CollectionListModelItem>();
    /** 图片加载器 默认配置 */
    ImageLoader imageLoader = ImageLoader.getInstance();
	/** 上下文*/
	private Context mContext;
	/** 数据列表*/
	private List<CollectionListModel.CollectionListModelItem> mList;
	/** 图片点击监听***/
	private CollectionImageCheckListener mListener;
	/** 布局填充器***/
	private LayoutInflater mInflater;
	/** 每列之间的间隔**/
	private int mItemSapce = 10;
	/** 总共几列 默认3*/
	private int mColumn = 3;
	/** 屏幕宽度（像素）**/
	private int mScreenWidth;
	/** 每个item宽度(像素)**/
	private int mItemWidth;
	private GridView mGridView;
	public CollectionGridAdapter(Context context, List<CollectionListModel.CollectionListModelItem> list,
			CollectionImageCheckListener listener, int screen_width, GridView gridView) {
		this.mContext = context;
		this.mList = list;
		this.mListener = listener;
		this.mScreenWidth = screen_width;
		// mItemSapce is overwritten with its pixel value here, so from now on it holds pixels and
		// setmColumn uses it without converting again.
		mItemSapce = DisplayMetricsTools.dip2px(mContext, mItemSapce);
		// Three columns need four gaps, two at the edges and two between. At 1080 px wide with a
		// 30 px gap, (1080 - 4*30)/3 = 320 px per cell, and integer division drops any remainder.
		mItemWidth = (mScreenWidth - (mColumn+1)*mItemSapce)/mColumn;
		this.mGridView = gridView;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void refreshData(List<CollectionListModel.CollectionListModelItem> mList){
		// The new list is taken only when it has items; otherwise the call returns and nothing
		// changes.
		synchronized (this) {
			if(mList == null || mList.size()<=0){
				return;
			}else{
				this.mList = mList;
				notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public int getCount() {
		return mList!=null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int positoin) {
		return mList!=null ? mList.get(positoin) : null;
	}

	@Override
	public long getItemId(int positoin) {
		return mList==null ? 0 : positoin;
	}
	
	class ViewHolder{
		ImageView thumbImg;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_layout_imgthumb_item, null);
			holder.thumbImg = (ImageView)convertView.findViewById(R.id.detail_thumb);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Returns null when no list is set or the item at this position is null.
		if(mList == null){
			return null;
		}
		final CollectionListModel.CollectionListModelItem item = mList.get(position);
		if(item == null){
			return null;
		}
		// The cast assumes the thumbnail's parent in the item layout is a RelativeLayout; width
		// and height both take mItemWidth, which makes the cell square.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.thumbImg.getLayoutParams();
		lp.width = mItemWidth;
		lp.height = mItemWidth;
		holder.thumbImg.setLayoutParams(lp);
		
		imageLoader.displayImage(item.url, holder.thumbImg, WengApplication.getInstance().wengImageOptions);
		holder.thumbImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mList and position are read at tap time, so a tap after refreshData reports the
				// item now at that position in the new list.
				if(mListener!=null){
					mListener.onCollectionImageSelect(mList.get(position), position);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * 设置列数
	 * @param number
	 */
	public void setmColumn(int number) {
		mColumn = number;
		mGridView.setNumColumns(number);
		// Views already bound keep their old size until getView runs for them again.
		mItemWidth = (mScreenWidth - (mColumn+1)*mItemSapce)/mColumn;
	}
	
    public interface CollectionImageCheckListener{
    	public void onCollectionImageSelect(Object obj,int position);
    }
    
	/**
	 * 同步处理mList,adapterItemList,并刷新Adapter的UI
	 */
	@Override
	public void notifyDataSetChanged() {
		adapterItemList.clear();
		// adapterItemList mirrors mList on each refresh; the getters read mList itself.
		adapterItemList.addAll(mList);
		super.notifyDataSetChanged();
	}
}
