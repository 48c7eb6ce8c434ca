/*
 * Binds one point-of-interest search result, showing its name and an icon chosen from the numeric
 * type field. Each bind sets both the text and the icon, so a recycled row never keeps the
 * previous result's content.
 */
package com.calterio.wengweng.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fo.export.listitemview.ListItemViewHolder;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.R;
import com.calterio.wengweng.model.SearchPoiListModel;

/**
 * 搜索POI列表itemviewholder
 *
 */
public class SearchPoiListItemViewHolder extends ListItemViewHolder {

	private ImageView ivPoi;
	private TextView tvName;

	@Override
	public int getResId() {
		return R.layout.item_search_poi;
	}

	@Override
	public void init(View view) {
		ivPoi = (ImageView) view.findViewById(R.id.iv_search_poi);
		tvName = (TextView) view.findViewById(R.id.tv_search_poi);

	}

	@Override
	protected void reloadData(ModelItem modelItem) {
		// The cast assumes the list only supplies search POI items to this holder.
		SearchPoiListModel.SearchPoiItem item = (SearchPoiListModel.SearchPoiItem) modelItem;

		// A null item leaves the row's previous content in place.
		if (item != null) {
			if (!TextUtils.isEmpty(item.name)) {
				tvName.setText(item.name);
			} else {
				// Cleared rather than skipped so a recycled row shows no stale name.
				tvName.setText("");
			}

			// 按POI类型选择图标，未知类型显示“更多”
			switch (item.type) {
			// Types 1 to 6 each map to their own icon.
			case 1:
				ivPoi.setImageResource(R.drawable.icon_poi_eat);
				break;
			case 2:
				ivPoi.setImageResource(R.drawable.icon_poi_sleep);
				break;
			case 3:
				ivPoi.setImageResource(R.drawable.icon_poi_scene);
				break;
			case 4:
				ivPoi.setImageResource(R.drawable.icon_poi_shopping);
				break;
			case 5:
				ivPoi.setImageResource(R.drawable.icon_poi_play);
				break;
			case 6:
				ivPoi.setImageResource(R.drawable.icon_poi_traffic);
				break;
			default:
				ivPoi.setImageResource(R.drawable.icon_poi_more);
				break;
			}

		}

	}

}
