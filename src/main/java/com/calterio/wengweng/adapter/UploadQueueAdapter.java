/*
 * Shows pending uploads as list rows, each with a rounded thumbnail of the filtered image, a 0 to
 * 100 progress bar, the post text, and either a delete or a retry button depending on the upload
 * state. Button clicks are handed to a listener supplied by the upload queue screen, with the
 * row's UploadQueueItem as argument. notifyDataSetChanged also mirrors the backing list into
 * adapterItemList before the list view refreshes.
 */
package com.calterio.wengweng.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fo.export.model.ModelItem;
import com.fo.export.util.ImageUtils;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.setting.UploadQueueActivity;
import com.calterio.wengweng.common.upload.UploadQueueItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 上传队列Adapter
 * 
 */
public class UploadQueueAdapter extends BaseAdapter {

	protected ArrayList<ModelItem>		adapterItemList		= new ArrayList<ModelItem>();

	/**
	 * Read directly by getCount, getItem and getView; updateListView swaps it outright.
	 */
	private ArrayList<ModelItem>		modelItemList		= null;
	/**
	 * May be null, in which case button clicks do nothing.
	 */
	private UploadQueueActivity.UploadQueueItemViewListener	mListener;
	private Context						mContext;

	public UploadQueueAdapter(Context context,
			ArrayList<ModelItem> mUploadQueueItems,
			UploadQueueActivity.UploadQueueItemViewListener mUploadQueueItemViewListener) {
		this.modelItemList = mUploadQueueItems;

		mContext = context;
		this.mListener = mUploadQueueItemViewListener;
	}

	public void updateListView(ArrayList<ModelItem> mModelItemList) {
		this.modelItemList = mModelItemList;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return modelItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return modelItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UploadQueueItem mModelItem = (UploadQueueItem) modelItemList
				.get(position);
		ViewHolder mViewHolder;
		if (null == convertView) {
			mViewHolder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_upload_queue_list, null);
			mViewHolder.ivUploadWeng = (ImageView) convertView
					.findViewById(R.id.uploadqueue_item_headimage);
			mViewHolder.progressUpload = (ProgressBar) convertView
					.findViewById(R.id.uploadqueue_item_progressbar);
			// Scale matches getUploadProgress() * 100 in getView, so a progress of 0.42 becomes
			// 42.
			mViewHolder.progressUpload.setMax(100);
			mViewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.uploadqueue_tv_publish_content);

			mViewHolder.tvBtnDelete = (TextView) convertView
					.findViewById(R.id.uploadqueue_item_deletebutton);
			mViewHolder.tvBtnRetry = (TextView) convertView
					.findViewById(R.id.uploadqueue_item_retrybutton);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Set at every bind, so a reused row acts on the item it now shows.
		mViewHolder.tvBtnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mListener) {
					mListener.onClickDeleteButton(mModelItem);
					return;
				}

			}
		});
		mViewHolder.tvBtnRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mListener) {
					// Unlike delete, which uses the item captured at bind time, retry looks the
					// item up again at click time, so it resolves the position against whatever
					// list is current then.
					mListener.onClickRetryButton(modelItemList
							.get(position));
					return;
				}
			}
		});

			
		String imagePath = mModelItem.getModel().getPublishItem().getFilterImagePath();
		if (!TextUtils.isEmpty(imagePath)) {
			// Decoded from the file on every bind; with no path the image is left unset, so a
			// recycled row keeps its previous thumbnail.
			Bitmap bitmap = ImageUtils.decodeRoundAdjustPhotoFile(imagePath, 40);
			mViewHolder.ivUploadWeng.setImageBitmap(bitmap);
		}

		// 上传状态 3：失败，显示重试按钮
		if (mModelItem.getUploadState() == UploadQueueItem.UPLOAD_STATE_FAILED) {
			mViewHolder
					.progressUpload.setProgress((int) (mModelItem.getUploadProgress() * 100));
			mViewHolder.tvBtnDelete.setVisibility(View.INVISIBLE);
			mViewHolder.tvBtnRetry.setVisibility(View.VISIBLE);
		} else {
			mViewHolder
					.progressUpload.setProgress((int) (mModelItem.getUploadProgress() * 100));
			mViewHolder.tvBtnDelete.setVisibility(View.VISIBLE);
			mViewHolder.tvBtnRetry.setVisibility(View.INVISIBLE);
		}
		String content = mModelItem.getModel().getPublishItem().getWengContent();
		if (!TextUtils.isEmpty(content)) {
			mViewHolder.tvContent.setVisibility(View.VISIBLE);
			mViewHolder.tvContent.setText(content);
		} else {
			// INVISIBLE rather than GONE keeps the row's height the same with or without text.
			mViewHolder.tvContent.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	

	static final class ViewHolder {
		ImageView						ivUploadWeng;
		ProgressBar						progressUpload;
		TextView						tvContent;
		TextView						tvBtnDelete;
		TextView						tvBtnRetry;
		ImageLoader imageLoader   = ImageLoader.getInstance();

	}

	@Override
	public void notifyDataSetChanged() {
		// 先清空
		adapterItemList.clear();

		// 保持同步
		adapterItemList.addAll(modelItemList);

		// Copies the current list before refreshing; a null modelItemList makes addAll throw here.
		super.notifyDataSetChanged();
	}

}
