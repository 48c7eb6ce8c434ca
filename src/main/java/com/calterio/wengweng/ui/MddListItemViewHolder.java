/*
 * Binds one destination row. The row shows the destination's name and parent name, either its last
 * update time or an unread count, and a grid of picture thumbnails. reloadData stores the row's
 * Mdd and its picture array in fields and then notifies the inner adapter. The adapter's count,
 * items and cells all read that same array, so the grid always reflects the last bound item.
 * Tapping any grid cell opens the destination screen for the stored Mdd and records a click event.
 */
package com.calterio.wengweng.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fo.export.listitemview.ListItemViewHolder;
import com.fo.export.model.ModelItem;
import com.fo.export.util.DensityUtil;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.MddActivity;
import com.calterio.wengweng.model.Mdd;
import com.calterio.wengweng.model.explore.MddListModel;
import com.calterio.wengweng.model.weng.PicWeng;
import com.calterio.wengweng.utils.UmengEventUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MddListItemViewHolder extends ListItemViewHolder implements AdapterView.OnItemClickListener{

	private TextView mMddNameTextView;
	private GridView mGridView;    
	private ImageAdapter mAdapter; 
	private TextView mPmddNameTextView;
	private TextView mMtimeTextView;
	private LinearLayout mMddLayout;
	private LinearLayout mRightUnreadLayout;
	private RelativeLayout mMddNameLayout;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * This array is shared with ImageAdapter. It stays null until a bind supplies pictures, and
     * the adapter treats null as an empty grid.
     */
    private PicWeng[] mPicWengs = null;
	private TextView mUnreadNumTextView;
	/**
	 * Kept for onItemClick, so a tapped cell opens the destination bound last.
	 */
	private Mdd mdd;
    
    @Override
	public int getResId() {
		return R.layout.mdd_list_view;
	}

	@Override
	public void init(View view) {
	    mMddNameTextView = (TextView)view.findViewById(R.id.mdd_item_mddname_textview);		    
		mPmddNameTextView = (TextView) view.findViewById(R.id.mdd_item_pmddname_textview);
		mMtimeTextView    = (TextView) view.findViewById(R.id.mdd_item_mtime_textview);
		mUnreadNumTextView =(TextView) view.findViewById(R.id.mdd_item_unread_num_textview);
		mMddLayout     = (LinearLayout) view.findViewById(R.id.mdd_layout);
		mRightUnreadLayout=(LinearLayout)view.findViewById(R.id.mdd_item_rightbar_layout);
		mMddNameLayout = (RelativeLayout)view.findViewById(R.id.mdd_name_layout);
		mGridView = (GridView) view.findViewById(R.id.mdd_item_gridview);
		mGridView.setOnItemClickListener(this);
		// One adapter is created per holder and reused across binds; only the array it reads
		// changes.
		mAdapter = new ImageAdapter(context);
		mGridView.setAdapter(mAdapter);
	}

	@Override
	protected void reloadData(ModelItem data) {
	    MddListModel.MddListModelItem mddItem = (MddListModel.MddListModelItem)data;
	    if (mddItem != null) {
	        mdd = mddItem.mdd;
	        if (mdd != null) {
	            mMddNameTextView.setText(mdd.getMddname());
	            mPmddNameTextView.setText(mdd.getPmddname());
	            // Whatever getWeng returns, including null, replaces the previous item's pictures.
	            mPicWengs = mdd.getWeng();
	            long unread = mdd.getUnread();
	            // Both branches set both visibilities, so a recycled row never keeps the wrong
	            // state. Unread 0 shows the time and hides the bar. Unread 5 shows the bar with
	            // "5" and hides the time.
	            if (0 == unread) {
	                mRightUnreadLayout.setVisibility(View.GONE);
	                mMtimeTextView.setVisibility(View.VISIBLE);
	                mMtimeTextView.setText(mdd.getWeng_mtime());
	            } else {
	                mRightUnreadLayout.setVisibility(View.VISIBLE);
	                mMtimeTextView.setVisibility(View.GONE);
	                mUnreadNumTextView.setText(String.valueOf(mdd.getUnread()));
	            }
	            // Makes the grid re-run getCount and getView against the array just stored.
	            mAdapter.notifyDataSetChanged();		            	            
	        }		        
	    }
	}
	
	private class ImageAdapter extends BaseAdapter {
		
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
            // A null array yields 0 cells, so getView is not called for it.
            return mPicWengs == null ? 0 : mPicWengs.length;
		}
		
		public Object getItem(int position) {
            return mPicWengs == null ? null : mPicWengs[position];
		}

		public long getItemId(int position) {
			// Every id is 0; onItemClick ignores both id and position.
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {  // if it's not recycled, initialize some attributes
				imageView = new ImageView(mContext);				
				// Each new cell is square, with DensityUtil.dip2px(117) pixels per side, and is
				// center-cropped.
				int ivSize = DensityUtil.dip2px(117);
				imageView.setLayoutParams(new GridView.LayoutParams(ivSize, ivSize));                
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView = (ImageView) convertView;
			}
			 // Recycled cells are reused, so loading this position's URL into the view replaces
			 // the earlier picture.
			 imageLoader.displayImage( 
			            mPicWengs[position].getPic().getPurl(), imageView,WengApplication.getInstance().wengImageOptions);
			return imageView;
		}
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Every cell opens the same destination; a row bound without a Mdd ignores taps.
        if (mdd != null) {
            MddActivity.launch(context, mdd.getMddname(), mdd.getMddid());
            UmengEventUtils.clickMDD(context, mdd.getMddname());
        }
    }
		
}
