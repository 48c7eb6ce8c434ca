/*
 * Callbacks that UploadQueue sends to its observers as items are added, started, finished,
 * retried, cancelled or report progress.
 */
package com.calterio.wengweng.common.upload;

/**
 * 上传队列高层次变化通知
 * 
 */
public interface UploadQueueListener {

	/**
	 * Sent from UploadQueue.destroy just before the observer list is cleared, so listeners need no
	 * removal afterwards.
	 */
	public void onQueueDestroy();

	/** 由外部调用，加入上传项目队列 */
	public void onQueueAddItem(UploadQueueItem uploadItem);

	/** 由外部调用，取消上传项目队列 */
	public void onQueueCancel(UploadQueueItem uploadItem);

	/** 由外部调用重试 */
	public void onQueueRetry(UploadQueueItem uploadItem);

	/** 真正开始上传 */
	public void onQueueStart(UploadQueueItem uploadItem);

	/** 上传完毕 成功 */
	public void onQueueSuccess(UploadQueueItem uploadItem);

	/** 上传完毕 失败 */
	public void onQueueFailed(UploadQueueItem uploadItem);

	/** 上传进度 */
	public void onQueueRequestProgress(UploadQueueItem uploadItem, long progress,
			long max);
	
	public void onQueueResponseProgress(UploadQueueItem uploadItem,
			int progress, int max);

}
