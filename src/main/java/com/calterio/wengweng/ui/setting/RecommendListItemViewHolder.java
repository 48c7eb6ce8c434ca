/*
 * Binds one row: an icon loaded asynchronously by the shared ImageLoader with the app's
 * wengImageOptions, plus the item's name and description as text.
 */
package com.calterio.wengweng.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fo.export.listitemview.ListItemViewHolder;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.model.setting.RecommendListModel;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RecommendListItemViewHolder extends ListItemViewHolder {

	private ImageView ivRecommendApp;
	private TextView tvTitleRecommend ;
	private TextView tvContentRecommend ;
	
	/**
	 * ImageLoader.getInstance() returns the library's singleton, so every holder shares one loader
	 * and its caches.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	public int getResId() {
		return R.layout.list_item_recommend;
	}

	@Override
	public void init(View view) {
		ivRecommendApp = (ImageView) view.findViewById(R.id.iv_recommend_app);
		tvTitleRecommend = (TextView) view.findViewById(R.id.tv_title_recommend_app);
		tvContentRecommend = (TextView) view.findViewById(R.id.tv_content_recommend_app);
	}

	@Override
	protected void reloadData(ModelItem modelItem) {
		RecommendListModel.RecommendListModelItem item = (RecommendListModel.RecommendListModelItem)modelItem;
		// The loader fills ivRecommendApp asynchronously, and the text below is set without
		// waiting for the image.
		imageLoader.displayImage(item.icon, ivRecommendApp, WengApplication.getInstance().wengImageOptions);
		tvTitleRecommend.setText(item.name);
		tvContentRecommend.setText(item.description);
	}

}
