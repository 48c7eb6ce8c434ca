/*
 * Binds one destination search result to a single text view, combining the result's name and key
 * when both exist and otherwise showing whichever is non-empty.
 */
package com.calterio.wengweng.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fo.export.listitemview.ListItemViewHolder;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.R;
import com.calterio.wengweng.model.SearchMddListModel;

/**
 * 搜索目的地列表itemviewholder
 * 
 */
public class SearchMddListItemViewHolder extends ListItemViewHolder {

	private TextView tvMddName;
	private SearchMddListModel.SearchMddItem item;

	@Override
	public int getResId() {
		return R.layout.item_serach_mdd;
	}

	@Override
	public void init(View view) {
		tvMddName = (TextView) view.findViewById(R.id.tv_search_mdd_name);
		// Text size is fixed in code on creation, not per bind.
		tvMddName.setTextSize(15);
	}

	@Override
	protected void reloadData(ModelItem modelItem) {
		item = (SearchMddListModel.SearchMddItem) modelItem;
		if (item != null) {
			// Example: name "A" and key "B" give "A(B)".
			if (!TextUtils.isEmpty(item.key) && !TextUtils.isEmpty(item.name)) {
				tvMddName.setText(item.name + "(" + item.key + ")");
			} else {
				// With only one field present that field is shown alone; with neither the text is
				// cleared so a recycled row shows nothing stale.
				if (!TextUtils.isEmpty(item.name)) {
					tvMddName.setText(item.name);
				} else if (!TextUtils.isEmpty(item.key)) {
					tvMddName.setText(item.key);
				} else {
					tvMddName.setText("");
				}
			}

		}

	}

}
