/*
 * Adapts a list of Directory objects to album rows for a ListView. Each row shows the directory's
 * name, its image count and a thumbnail, which the shared Universal Image Loader loads from a
 * local file path. Rows are recycled through a ViewHolder stored as the view's tag, so the three
 * child views are looked up only once per inflated row.
 */
package com.calterio.app.pickmultyimg.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterio.app.pickmultyimg.model.Directory;
import com.calterio.wengweng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * List adapter for image directories: one row per album with its thumbnail, name and image
 * count.
 */
public class DirectoryListAdapter extends BaseAdapter {
    /**
     * Held by reference and not copied. A null list gives zero rows and a null item.
     */
    private List<Directory> mList;
    private LayoutInflater mInflater = null;
    private DisplayImageOptions options = null;

    public DirectoryListAdapter(Context context, List<Directory> list) {
        this.mList = list;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Thumbnails are cached in memory only, not on disk. They are decoded as RGB_565, which
        // uses two bytes per pixel, and are rotated according to their EXIF orientation.
        this.options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(false).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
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
        // The id is just the position, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing parent with attachToRoot false lets the parent supply the row's layout
            // params, while the ListView attaches the row itself.
            convertView = this.mInflater.inflate(R.layout.view_layout_directory_item, parent, false);
            holder.thumbImg = (ImageView) convertView.findViewById(R.id.list_thumb);
            holder.nameText = (TextView) convertView.findViewById(R.id.list_name);
            holder.countText = (TextView) convertView.findViewById(R.id.list_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // mList is not null-checked here; getView is only reached for positions below a positive
        // getCount.
        Directory directory = this.mList.get(position);
        holder.nameText.setText(directory.getPathName());
        holder.countText.setText(String.valueOf(directory.getFileCount()));
        ImageLoader.getInstance().displayImage("file://" + directory.getThumbURL(), holder.thumbImg, this.options);
        return convertView;
    }

    class ViewHolder {
        TextView countText;
        TextView nameText;
        ImageView thumbImg;
    }
}
