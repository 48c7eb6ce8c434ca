/*
 * Backs a GridView of image thumbnails that the user can tick, and keeps two records of the
 * selection in step: each item's selected flag and the adapter's own check list. getView binds a
 * square image cell and its checkbox. The checkbox handler updates the flag and the check list,
 * then passes the list to the ThumbCheckListener, while tapping the image reports the item and its
 * position instead. refreshData swaps in a new list and rebuilds the check list from it, and
 * addCheckItem and getCheckedList give callers direct access to that same list.
 */
package com.calterio.app.pickmultyimg.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jude.pickmultyimg.R;
import com.calterio.app.pickmultyimg.helper.ThumbCheckListener;
import com.calterio.app.pickmultyimg.model.Thumbnail;
import com.calterio.app.pickmultyimg.util.DisplayMetricsTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThumbAdapter extends BaseAdapter {
    private Animation mAnimation;
    private List<Thumbnail> mCheckList;
    private int mColumn;
    private Context mContext;
    private GridView mGridView;
    private int mItemSapce;
    private int mItemWidth;
    private List<Thumbnail> mList;
    private ThumbCheckListener mListener;
    private int mScreenWidth;
    public static final String TAG = "ThumbAdapter";
    private LayoutInflater mInflater = null;
    private DisplayImageOptions options = null;

    public ThumbAdapter(Context context, List<Thumbnail> list, ThumbCheckListener listener, int screenWidth, GridView gridView) {
        this.mAnimation = null;
        this.mItemSapce = 10;
        this.mColumn = 3;
        this.mContext = context;
        this.mList = list;
        this.mListener = listener;
        // The check list is assigned only here and afterwards only cleared or edited, so the
        // reference returned by getCheckedList stays current.
        this.mCheckList = new ArrayList<>();
        this.mScreenWidth = screenWidth;
        this.mItemSapce = DisplayMetricsTools.dip2px(this.mContext, this.mItemSapce);
        // With column + 1 gaps per row, a 720-pixel screen with 20-pixel gaps and 3 columns gives
        // (720 - 80) / 3 = 213, the remainder being dropped.
        this.mItemWidth = (this.mScreenWidth - (this.mColumn + 1) * this.mItemSapce) / this.mColumn;
        this.mGridView = gridView;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A stub drawable shows while an image loads and an empty drawable when the URI is empty;
        // images are cached in memory only at two bytes per pixel.
        this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty).cacheInMemory(true).cacheOnDisc(false).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        this.mAnimation = AnimationUtils.loadAnimation(context, R.anim.checkbox_animation);
        // The animation's end state is not kept, so the checkbox returns to its normal look after
        // each run.
        this.mAnimation.setFillAfter(false);
    }

    /**
     * The list is replaced only when the current one is non-empty. The new list's first selected
     * flag decides the whole check list: if it is set, every item counts as checked, otherwise
     * (or when the new list is empty) none does.
     */
    public void refreshData(List<Thumbnail> list) {
        synchronized (this) {
            // When the current list is null or empty, the call does nothing at all, not even
            // notifyDataSetChanged.
            if (this.mList != null) {
                if (this.mList.size() > 0) {
                    this.mList = list;
                    if (this.mList.size() > 0 && this.mList.get(0).isSelected()) {
                        this.mCheckList.clear();
                        // The check list receives the same item objects as the new list, so later
                        // flag changes on an item are seen through both.
                        this.mCheckList.addAll(list);
                    } else {
                        this.mCheckList.clear();
                    }
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public int getCount() {
        if (this.mList != null) {
            return this.mList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (this.mList != null) {
            return this.mList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return this.mList == null ? 0 : position;
    }

    public int getCheckedCount() {
        if (this.mCheckList != null) {
            return this.mCheckList.size();
        }
        return 0;
    }

    /**
     * The item is appended as given: its selected flag is not changed, duplicates are not filtered
     * and the listener is not told.
     */
    public void addCheckItem(Thumbnail thumbnail) {
        this.mCheckList.add(thumbnail);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.view_layout_imgthumb_item, null);
            holder.thumbImg = (ImageView) convertView.findViewById(R.id.detail_thumb);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.detail_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (this.mList == null) {
            return null;
        }
        Thumbnail thumb = this.mList.get(position);
        if (thumb == null) {
            return null;
        }
        RelativeLayout.LayoutParams thumbParam = (RelativeLayout.LayoutParams) holder.thumbImg.getLayoutParams();
        thumbParam.width = this.mItemWidth;
        thumbParam.height = this.mItemWidth;
        holder.thumbImg.setLayoutParams(thumbParam);
        String url = "";
        // An absent or empty thumbnail path, or one whose file is missing on disk, falls back to
        // the original file; so an item whose thumbnail file was deleted shows its original image.
        if (thumb.getThumbData() == null || thumb.getThumbData().equals("")) {
            url = "file://" + thumb.getOriginalData();
        } else if (new File(thumb.getThumbData()).exists()) {
            url = "file://" + thumb.getThumbData();
        } else {
            url = "file://" + thumb.getOriginalData();
        }
        ImageLoader.getInstance().displayImage(url, holder.thumbImg, this.options);
        // Both branches are needed because recycled cells arrive with the previous item's checkbox
        // state.
        if (thumb.isSelected()) {
            holder.checkbox.setChecked(true);
        } else {
            holder.checkbox.setChecked(false);
        }
        // Listeners are replaced on every bind, so a recycled cell reports its current position
        // rather than the one it was created for.
        holder.thumbImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ThumbAdapter.this.mListener != null) {
                    ThumbAdapter.this.mListener.onThumbSelect(ThumbAdapter.this.mList.get(position), position);
                }
            }
        });
        final ViewHolder viewHolder = holder;
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled itself when onClick runs, so isChecked gives
                // the new state that the flag and the check list must follow.
                viewHolder.checkbox.startAnimation(ThumbAdapter.this.mAnimation);
                if (viewHolder.checkbox.isChecked()) {
                    viewHolder.checkbox.setChecked(true);
                    ThumbAdapter.this.mList.get(position).setSelected(true);
                    if (ThumbAdapter.this.mCheckList != null) {
                        // Adding does not look for an existing entry, so an item already placed
                        // there by addCheckItem or refreshData can appear twice and be counted
                        // twice by getCheckedCount.
                        ThumbAdapter.this.mCheckList.add(ThumbAdapter.this.mList.get(position));
                    }
                } else {
                    viewHolder.checkbox.setChecked(false);
                    ThumbAdapter.this.mList.get(position).setSelected(false);
                    if (ThumbAdapter.this.mCheckList != null) {
                        ThumbAdapter.this.mCheckList.remove(ThumbAdapter.this.mList.get(position));
                    }
                }
                if (ThumbAdapter.this.mListener != null) {
                    // The listener gets the live check list, so any change it makes alters the
                    // adapter's selection.
                    ThumbAdapter.this.mListener.onThumbChecked(ThumbAdapter.this.mCheckList);
                }
            }
        });
        return convertView;
    }

    /**
     * Returns the adapter's own list rather than a copy, so edits by the caller change the
     * selection and getCheckedCount.
     */
    public List<Thumbnail> getCheckedList() {
        return this.mCheckList;
    }

    /**
     * Column must be positive because it divides the width. Cells already shown keep their old
     * size until they are rebound.
     */
    public void setmColumn(int column) {
        this.mColumn = column;
        this.mGridView.setNumColumns(column);
        this.mItemWidth = (this.mScreenWidth - (this.mColumn + 1) * this.mItemSapce) / this.mColumn;
    }

    class ViewHolder {
        CheckBox checkbox;
        ImageView thumbImg;
    }
}
