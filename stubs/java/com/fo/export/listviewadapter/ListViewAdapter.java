// Stand-in for the com.fo.export list adapter of the maker's framework, which no registry serves:
// shows the live item list, one row holder (made by class name) per row view.
package com.fo.export.listviewadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fo.export.listitemview.ListItemViewHolder;
import com.fo.export.listitemview.ListItemViewListener;
import com.fo.export.model.ModelItem;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<? extends ModelItem> mItems;
	private final String mHolderClassName;

	/** holderTag and listener are accepted for the framework's signature; no holder reads them. */
	public ListViewAdapter(Context context, List<? extends ModelItem> items, String holderClassName,
			Object holderTag, ListItemViewListener listener) {
		mContext = context;
		mItems = items;
		mHolderClassName = holderClassName;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ListItemViewHolder holder;
			try {
				holder = (ListItemViewHolder) Class.forName(mHolderClassName).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			convertView = holder.createView(mContext, parent);
		}
		((ListItemViewHolder) convertView.getTag()).bindData(mItems.get(position));
		return convertView;
	}
}
