// Stand-in for the com.fo.export row holder of the maker's framework, which no registry serves:
// ListViewAdapter makes one per row view, inflates getResId(), calls init once and reloadData per bind.
package com.fo.export.listitemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fo.export.model.ModelItem;

public abstract class ListItemViewHolder {

	protected Context context;

	public abstract int getResId();

	public abstract void init(View view);

	protected abstract void reloadData(ModelItem item);

	/** Inflates the row, calls init and keeps this holder in the view's tag. */
	public View createView(Context context, ViewGroup parent) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(getResId(), parent, false);
		init(view);
		view.setTag(this);
		return view;
	}

	public void bindData(ModelItem item) {
		reloadData(item);
	}
}
