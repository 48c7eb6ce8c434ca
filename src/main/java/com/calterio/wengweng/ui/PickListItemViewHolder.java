/*
 * Binds one picked-destination row, reusing the destination list layout to show name, parent name
 * and a grid of picture thumbnails. reloadData stores the Mdd and its picture array and then
 * notifies the inner adapter, which reads that array for its count, items and cells. A tap on the
 * row layout opens the destination screen and records a click event. A tap on a grid cell opens
 * the same screen without recording. Both taps first check the context, the stored Mdd and its
 * name.
 */
package com.calterio.wengweng.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fo.export.listitemview.ListItemViewHolder;
import com.fo.export.model.ModelItem;
import com.fo.export.util.DensityUtil;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.MddActivity;
import com.calterio.wengweng.model.Mdd;
import com.calterio.wengweng.model.PickListModel;
import com.calterio.wengweng.model.weng.PicWeng;
import com.calterio.wengweng.utils.UmengEventUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PickListItemViewHolder extends ListItemViewHolder implements View.OnClickListener, AdapterView.OnItemClickListener{

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private TextView mMddNameTextView;
    private TextView mPmddNameTextView;
    private GridView mGridView;    
    private ImageAdapter mAdapter; 
    /**
     * Set by reloadData and read by both click handlers.
     */
    private Mdd mdd;
    private LinearLayout mMddlayout;
    private PicWeng[] mPicWengs = null;

    @Override
    public int getResId() {
        // This layout is shared with MddListItemViewHolder; the unread bar and time views are not
        // looked up here, so they keep their layout defaults.
        return R.layout.mdd_list_view;
    }

    @Override
    public void init(View view) {
        mMddlayout = (LinearLayout)view.findViewById(R.id.mdd_layout);
        // The holder is the row layout's click listener; see onClick.
        mMddlayout.setOnClickListener(this);
        mMddNameTextView = (TextView) view.findViewById(R.id.mdd_item_mddname_textview);        
        mPmddNameTextView = (TextView) view.findViewById(R.id.mdd_item_pmddname_textview);
        mGridView = (GridView) view.findViewById(R.id.mdd_item_gridview);
        mGridView.setOnItemClickListener(this);
        mAdapter = new ImageAdapter(context);
        mGridView.setAdapter(mAdapter);     
    }

    @Override
    protected void reloadData(ModelItem data) {
        PickListModel.PickListModelItem pickItem = (PickListModel.PickListModelItem)data;
        if (pickItem != null) {
            mdd = pickItem.mdd;
            if (mdd != null) {
                // Empty names set empty text, so a recycled row does not show the previous
                // destination's name.
                if (!TextUtils.isEmpty(mdd.getMddname())) {
                    mMddNameTextView.setText(mdd.getMddname());
                } else {
                    mMddNameTextView.setText("");
                }
                if (!TextUtils.isEmpty(mdd.getPmddname())) {
                    mPmddNameTextView.setText(mdd.getPmddname());
                } else {
                    mPmddNameTextView.setText("");
                }
                // The field replaced here is the one the adapter reads on its next pass.
                mPicWengs = mdd.getWeng();
                // The grid is notified also without pictures: with null, getCount returns 0 and
                // the previous item's pictures go.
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
            // A null array yields an empty grid.
            return mPicWengs == null ? 0 : mPicWengs.length;
        }
        
        public Object getItem(int position) {
            return mPicWengs == null ? null : mPicWengs[position];
        }

        public long getItemId(int position) {
            // Ids are unused; onItemClick ignores position and id.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {  // if it's not recycled, initialize some attributes
                imageView = new ImageView(mContext);
                // Each new cell is a center-cropped square with DensityUtil.dip2px(117) pixels per
                // side.
                int ivSize = DensityUtil.dip2px(117);
                imageView.setLayoutParams(new GridView.LayoutParams(ivSize, ivSize));                
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView = (ImageView) convertView;
            }
            // Only a non-empty URL starts a load, and getPic must be non-null for each picture in
            // the array.
            if (!TextUtils.isEmpty(mPicWengs[position].getPic().getPurl())) {
                imageLoader.displayImage( 
                        mPicWengs[position].getPic().getPurl(), imageView,WengApplication.getInstance().wengImageOptions);
            }
            return imageView;
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // An item bound without a Mdd opens nothing. This path does not record the click.
        if (context != null && mdd != null && !TextUtils.isEmpty(mdd.getMddname()) && !TextUtils.isEmpty(String.valueOf(mdd.getMddid()))) {
            MddActivity.launch(context, mdd.getMddname(), mdd.getMddid());            
        }
    }

    @Override
    public void onClick(View v) {
        // Only the row layout's id is handled; clicks from other views fall through and do
        // nothing.
        switch(v.getId()) {
        case R.id.mdd_layout:
            // This is the same guard as onItemClick, so an unbound row or one without a name opens
            // nothing.
            if (context != null && mdd != null && !TextUtils.isEmpty(mdd.getMddname()) && !TextUtils.isEmpty(String.valueOf(mdd.getMddid()))) {
                MddActivity.launch(context, mdd.getMddname(), mdd.getMddid());
                // The click is recorded only after the launch call, and only on this row-layout
                // path.
                UmengEventUtils.clickMDD(context, mdd.getMddname());
            }
            break;
        }
        
    }

}
