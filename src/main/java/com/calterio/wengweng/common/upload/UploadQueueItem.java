/*
 * Holds one publish model together with its queue state, progress, error text, storage index and
 * current request task; UploadQueue serializes it into its per-user file and changes its state as
 * it moves between lists.
 */
package com.calterio.wengweng.common.upload;

import com.fo.export.dataprovider.DataTask;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.model.publishWeng.PublishWengModel;

import java.io.Serializable;

public class UploadQueueItem extends ModelItem implements Serializable {

	private static final long serialVersionUID = 7244045546442969151L;

	/**
	 * State values kept in mUploadState and set by UploadQueue as the item moves between its
	 * lists.
	 */
	public static final int UPLOAD_STATE_WAITE = 0;
	public static final int UPLOAD_STATE_UPLOADING = 1;
	public static final int UPLOAD_STATE_SUCCESS = 2;
	public static final int UPLOAD_STATE_FAILED = 3;

	private PublishWengModel mModel;
	private int mUploadState;
	private float mUploadProgress = 0;
	private String mErrInfo;
	/**
	 * Creation time in milliseconds, set by UploadQueue; the only key for finding this item in
	 * memory and in the file.
	 */
	private long index;// 文件存储索引

	/**
	 * Replaced on every upload attempt; its index links request callbacks back to this item.
	 */
	private DataTask mTask;

	public UploadQueueItem(PublishWengModel model) {
		mModel = model;
	}

	public PublishWengModel getModel() {
		return mModel;
	}

	public void setUploadState(int uploadState) {
		mUploadState = uploadState;
	}

	public int getUploadState() {
		return mUploadState;
	}

	public float getUploadProgress() {
		return mUploadProgress;
	}

	public void setUploadProgress(float progress) {
		mUploadProgress = progress;
	}

	public void setErrInfo(String errInfo) {
		mErrInfo = errInfo;
	}

	public String getErrInfo() {
		return mErrInfo;
	}

	public void setTask(DataTask task) {
		mTask = task;
	}

	public DataTask getTask() {
		return mTask;
	}

	public long getIndex() {
		return index;
	}

	public void setIndex(long index) {
		this.index = index;
	}

}
