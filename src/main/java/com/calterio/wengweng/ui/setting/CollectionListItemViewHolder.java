/*
 * Binds one row of a grouped collection list: a header built from pmddname and the size of
 * mddCollectionList, and a grid of that group's entries. reloadData casts the model item, sets the
 * header and gives the list to a new CollectionGridAdapter. The adapter reports taps back through
 * onCollectionImageSelect, which opens the detail screen for the tapped entry's wengid.
 */
package com.calterio.wengweng.ui.setting;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fo.export.foConst;
import com.fo.export.listitemview.ListItemViewHolder;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.WengDetailActivity;
import com.calterio.wengweng.adapter.CollectionGridAdapter;
import com.calterio.wengweng.model.setting.CollectionListModel;

public class CollectionListItemViewHolder extends ListItemViewHolder implements View.OnClickListener ,
		CollectionGridAdapter.CollectionImageCheckListener{

	private TextView tvPmddname;
	private GridView mGridView;
	private CollectionGridAdapter mAdapter;
	private CollectionListModel.CollectionListModelItemAfterSort item;
	@Override
	public int getResId() {
		return R.layout.list_item_collection;
	}

	@Override
	public void init(View view) {
		tvPmddname = (TextView) view.findViewById(R.id.tv_collection_pmddname);
		mGridView = (GridView) view.findViewById(R.id.gridview_collection);
	}

	@Override
	protected void reloadData(ModelItem modelItem) {
		item = (CollectionListModel.CollectionListModelItemAfterSort) modelItem;
		// Example: pmddname "X" with 3 entries shows "X(3)", and a null list shows "X(0)" instead
		// of throwing.
		tvPmddname.setText(item.pmddname+"("+(item.mddCollectionList!=null ? item.mddCollectionList.size() : 0)+")");
		if(item.mddCollectionList!=null){
			// A new adapter is built on each rebind, but only when the list is non-null; else the
			// grid is emptied. The grid gets the screen width from foConst.SCREEN_WIDTH.
			mAdapter = new CollectionGridAdapter(context, item.mddCollectionList, this, foConst.SCREEN_WIDTH, mGridView);
			mGridView.setAdapter(mAdapter);
		}else{
			mGridView.setAdapter(null);
		}
	} 
	
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCollectionImageSelect(Object obj, int postion) {
		// obj is cast to CollectionListModelItem, so any other type throws ClassCastException.
		CollectionListModel.CollectionListModelItem wengItem = (CollectionListModel.CollectionListModelItem)obj;
		WengDetailActivity.launch(context, wengItem.wengid);
	}

}
