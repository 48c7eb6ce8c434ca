/*
 * Supplies a GridView with one cell per directory, showing its name, its file count and a square
 * thumbnail that Universal Image Loader reads from a local file path. The constructor converts a
 * fixed spacing from dp to pixels and derives the cell width from the screen width and the column
 * count. getView applies that width to each thumbnail, and setmColumn recomputes it whenever the
 * grid's column count changes.
 */
package com.calterio.app.pickmultyimg.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jude.pickmultyimg.R;
import com.calterio.app.pickmultyimg.model.Directory;
import com.calterio.app.pickmultyimg.util.DisplayMetricsTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DirectoryAdapter extends BaseAdapter {
    private int mColumn;
    private Context mContext;
    private GridView mGridView;
    private int mItemSapce;
    private int mItemWidth;
    private List<Directory> mList;
    private LayoutInflater mInflater = null;
    private int mScreenWidth = 0;
    private DisplayImageOptions options = null;

    public DirectoryAdapter(Context context, List<Directory> list, int screenWidth, GridView gridView) {
        this.mItemSapce = 10;
        this.mColumn = 3;
        this.mContext = context;
        this.mList = list;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Thumbnails are cached in memory only and rotated by their EXIF orientation; RGB_565
        // stores two bytes per pixel instead of four, at the cost of transparency.
        this.options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(false).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        this.mGridView = gridView;
        this.mScreenWidth = screenWidth;
        // Spacing starts as 10 and is converted to pixels here, so the width formula below works
        // in pixels throughout.
        this.mItemSapce = DisplayMetricsTools.dip2px(this.mContext, this.mItemSapce);
        // A row has column + 1 gaps, one at each edge and one between each pair of cells; a
        // 1080-pixel screen with 30-pixel gaps and 3 columns gives (1080 - 120) / 3 = 320, and
        // integer division drops any remainder.
        this.mItemWidth = (this.mScreenWidth - (this.mColumn + 1) * this.mItemSapce) / this.mColumn;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its child views in its tag, so inflation and lookups run
        // only for new views.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.view_layout_imgdirectory_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.directory_name);
            holder.countText = (TextView) convertView.findViewById(R.id.directory_count);
            holder.thumbImg = (ImageView) convertView.findViewById(R.id.directory_thumb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (this.mList == null) {
            return null;
        }
        Directory directory = this.mList.get(position);
        if (directory == null) {
            return null;
        }
        holder.nameText.setText(directory.getPathName());
        // The count view is optional in the layout, so the count is set only when one was found.
        if (holder.countText != null) {
            holder.countText.setText(String.valueOf(directory.getFileCount()));
        }
        // Width and height both take the computed cell width, which makes the thumbnail square;
        // the cast requires the thumbnail's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams thumbParam = (RelativeLayout.LayoutParams) holder.thumbImg.getLayoutParams();
        thumbParam.width = this.mItemWidth;
        thumbParam.height = this.mItemWidth;
        holder.thumbImg.setLayoutParams(thumbParam);
        String url = "file://" + directory.getThumbURL();
        ImageLoader.getInstance().displayImage(url, holder.thumbImg, this.options);
        return convertView;
    }

    /**
     * Column must be positive, since the width formula divides by it. Cells already on screen keep
     * their size until the grid rebinds them.
     */
    public void setmColumn(int column) {
        this.mColumn = column;
        this.mGridView.setNumColumns(column);
        this.mItemWidth = (this.mScreenWidth - (this.mColumn + 1) * this.mItemSapce) / this.mColumn;
    }

    class ViewHolder {
        TextView countText;
        TextView nameText;
        ImageView thumbImg;
    }
}
