/*
 * Runs publish uploads one at a time through the app's HTTP upload provider. Every submitted item
 * is kept in a serialized per-user list on external storage until it succeeds or is cancelled or
 * deleted. In memory, items move between three lists: uploading (capped at MAX_UPLOAD_NUM),
 * waiting in arrival order, and failed, which is refilled from the file when the singleton is
 * built. Request callbacks from DataObserver and the task's progress observer drive these moves.
 * Each change is passed on to registered UploadQueueListener objects and, for most changes, to a
 * status-bar notification.
 */
package com.calterio.wengweng.common.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.ModelItem;
import com.fo.export.util.DLog;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.setting.UploadQueueActivity;
import com.calterio.wengweng.model.PublishItem;
import com.calterio.wengweng.model.publishWeng.PublishWengModel;
import com.calterio.wengweng.utils.ClassListObjectInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class UploadQueue implements DataObserver.DataRequestObserver,
		DataTask.DataRequestProgressObserver {

	private static final String TAG = "UploadQueue";
	/**
	 * Number of uploads that may run at once; with 1, a waiting item starts only when the
	 * uploading list is empty.
	 */
	private static final int MAX_UPLOAD_NUM = 1;
	public static final String ERROR_INTO = "上传失败";
	private static UploadQueue mInstance = null;
	/** 观察者 */
	private Vector<UploadQueueListener> mUploadQueueObservers = new Vector<UploadQueueListener>(
			8);

	/**
	 * Waiting items in the order they were added; the head at index 0 is always the next to start.
	 */
	private List<UploadQueueItem> mWaitItemQueue = new ArrayList<UploadQueueItem>(
			8);
	private List<UploadQueueItem> mUploadItemQueue = new ArrayList<UploadQueueItem>(
			MAX_UPLOAD_NUM);
	/**
	 * Failed items; since failed items are never removed from the file, this list is what comes
	 * back after a restart.
	 */
	private List<UploadQueueItem> mFailedItemQueue = new ArrayList<UploadQueueItem>(
			16);

	/**
	 * Lazily creates the single queue; being synchronized keeps two threads from each building a
	 * queue and reading the file.
	 */
	public static synchronized UploadQueue getInstance() {
		if (mInstance == null) {
			mInstance = new UploadQueue();
		}
		return mInstance;
	}

	private UploadQueue() {
		// Every item still in the file comes back here, whatever it was doing when the process
		// ended, because uploadItem writes it with the failed state; the file name uses the mUid
		// of whoever is logged in at first use.
		mFailedItemQueue = dowmloadFromFile();
	}

	/**
	 * Fills the caller's list in display order: uploading first, then waiting, then failed; a null
	 * list is ignored.
	 */
	public synchronized void getAllItems(ArrayList<ModelItem> uploadQueueItems) {
		if (uploadQueueItems == null) {
			return;
		}
		uploadQueueItems.clear();

		uploadQueueItems.addAll(mUploadItemQueue);
		uploadQueueItems.addAll(mWaitItemQueue);
		uploadQueueItems.addAll(mFailedItemQueue);
	}

	/**
	 * Stops all request callbacks to this queue, tells listeners, then empties only the in-memory
	 * lists; the file keeps its items.
	 */
	public synchronized void destroy() {
		DataObserver.getInstance().removeRequestObserver(this);

		for (UploadQueueListener listener : mUploadQueueObservers) {
			listener.onQueueDestroy();
		}

		mUploadQueueObservers.clear();

		mWaitItemQueue.clear();
		mUploadItemQueue.clear();
		mFailedItemQueue.clear();
	}

	public synchronized void addUploadQueueObserver(
			UploadQueueListener uploadQueueListener) {
		if (uploadQueueListener == null) {
			return;
		}

		// Observers are compared with equals, so registering the same listener twice keeps one
		// entry.
		boolean neddAddObserver = true;
		for (UploadQueueListener listener : mUploadQueueObservers) {
			if (listener.equals(uploadQueueListener)) {
				neddAddObserver = false;
				break;
			}
		}

		if (neddAddObserver) {
			mUploadQueueObservers.add(uploadQueueListener);
		}
	}

	public synchronized void removeUploadQueueObserver(
			UploadQueueListener uploadQueueListener) {
		if (uploadQueueListener == null) {
			return;
		}

		mUploadQueueObservers.remove(uploadQueueListener);
	}

	public synchronized void uploadItem(UploadQueueItem item) {
		// The failed state is set before writing, so the stored copy reloads as failed and
		// retryable after a restart; the in-memory item's state is replaced just below.
		item.setUploadState(UploadQueueItem.UPLOAD_STATE_FAILED);
		// The current time in milliseconds becomes the key that retry, cancel, delete and file
		// removal match on.
		item.setIndex(System.currentTimeMillis());
		addToFile(item);
		if (mUploadItemQueue.size() < MAX_UPLOAD_NUM) {
			item.setUploadState(UploadQueueItem.UPLOAD_STATE_UPLOADING);
			mUploadItemQueue.add(item);
			doUpload(item);
		} else {
			item.setUploadState(UploadQueueItem.UPLOAD_STATE_WAITE);
			mWaitItemQueue.add(item);
		}
		for (UploadQueueListener uploadQueueObserver : mUploadQueueObservers) {
			uploadQueueObserver.onQueueAddItem(item);
		}
	}

	/**
	 * Searches only the failed list, and an unknown index does nothing. The file is left alone
	 * because it still holds the item. The break after remove stops the for-each before its
	 * iterator advances again.
	 */
	public synchronized void retryItem(long itemIndex) {
		for (UploadQueueItem item : mFailedItemQueue) {
			if (item.getIndex() == itemIndex) {
				mFailedItemQueue.remove(item);
				if (mUploadItemQueue.size() < MAX_UPLOAD_NUM) {

					mUploadItemQueue.add(item);
					doUpload(item);
				} else {
					item.setUploadState(UploadQueueItem.UPLOAD_STATE_WAITE);
					mWaitItemQueue.add(item);
				}
				for (UploadQueueListener uploadQueueObserver : mUploadQueueObservers) {
					uploadQueueObserver.onQueueRetry(item);
				}
				break;
			}
		}
	}

	/**
	 * Searches the waiting list, then the uploading list, and removes a match from memory and from
	 * the file. A running upload is also stopped at the provider by its task index. Afterwards the
	 * freed slot is refilled and the notification updated.
	 */
	public synchronized void cancelItem(long itemIndex) {
		for (UploadQueueItem item : mWaitItemQueue) {
			if (item.getIndex() == itemIndex) {
				mWaitItemQueue.remove(item);
				deleteFromFile(item);
				for (UploadQueueListener uploadQueueObserver : mUploadQueueObservers) {
					uploadQueueObserver.onQueueCancel(item);
				}
				break;
			}
		}

		for (UploadQueueItem item : mUploadItemQueue) {
			if (item.getIndex() == itemIndex) {
				WengApplication.getInstance().WengHttpUploadProvider
						.cancelTaskByCanceler(item.getTask().index);
				mUploadItemQueue.remove(item);
				deleteFromFile(item);
				for (UploadQueueListener uploadQueueObserver : mUploadQueueObservers) {
					uploadQueueObserver.onQueueCancel(item);
				}
				break;
			}
		}
		uploadNextWaiting();
		showPendingIntent();
	}

	/**
	 * Works like cancelItem but also searches the failed list, and it does not refresh the
	 * notification.
	 */
	public synchronized void deleteItem(long itemIndex) {
		for (UploadQueueItem item : mWaitItemQueue) {
			if (item.getIndex() == itemIndex) {
				mWaitItemQueue.remove(item);
				deleteFromFile(item);
				for (UploadQueueListener uploadQueueObserver : mUploadQueueObservers) {
					uploadQueueObserver.onQueueCancel(item);
				}
				break;
			}
		}

		for (UploadQueueItem item : mUploadItemQueue) {
			if (item.getIndex() == itemIndex) {
				WengApplication.getInstance().WengHttpUploadProvider
						.cancelTaskByCanceler(item.getTask().index);
				mUploadItemQueue.remove(item);
				deleteFromFile(item);
				for (UploadQueueListener uploadQueueObserver : mUploadQueueObservers) {
					uploadQueueObserver.onQueueCancel(item);
				}
				break;
			}
		}
		for (UploadQueueItem item : mFailedItemQueue) {
			if (item.getIndex() == itemIndex) {
				mFailedItemQueue.remove(item);
				deleteFromFile(item);
				for (UploadQueueListener uploadQueueObserver : mUploadQueueObservers) {
					uploadQueueObserver.onQueueCancel(item);
				}
				break;
			}
		}
		uploadNextWaiting();

	}

	/** 有空位时从等待队列中取出下一项开始上传 */
	private void uploadNextWaiting() {
		// Example with one slot: when the running item has been removed and A and B are waiting, A
		// starts and B keeps waiting.
		if (mUploadItemQueue.size() < MAX_UPLOAD_NUM && mWaitItemQueue.size() > 0) {
			UploadQueueItem item = mWaitItemQueue.get(0);
			mUploadItemQueue.add(item);
			mWaitItemQueue.remove(item);
			doUpload(item);
		}
	}

	/**
	 * Each call builds a fresh task from the model, so a retried item gets a new task index. The
	 * queue registers for progress and request callbacks under that index before the provider is
	 * asked to run the task. An item or model of null returns without creating a task.
	 */
	private synchronized void doUpload(UploadQueueItem item) {
		if (item == null || item.getModel() == null) {
			return;
		}
		item.setUploadState(UploadQueueItem.UPLOAD_STATE_UPLOADING);
		
		item.setTask(item.getModel().makeRefreshTask());
		item.getTask().uploadProgressObserver = this;
		DataObserver.getInstance().addRequestObserver(this,
				item.getTask().index);
		WengApplication.getInstance().WengHttpUploadProvider
				.request(item.getTask());
	}

	@Override
	public void onRequestAdded(DataTask request) {
	}

	/**
	 * Matches the request to an uploading item by task index; any other request only refreshes the
	 * notification.
	 */
	@Override
	public void onRequestStart(DataTask request) {
		UploadQueueItem uploadItem = null;
		for (UploadQueueItem item : mUploadItemQueue) {
			if (item.getTask().index == request.index) {
				uploadItem = item;
				break;
			}
		}
		if (uploadItem != null) {
			uploadItem.setUploadState(UploadQueueItem.UPLOAD_STATE_UPLOADING);
			for (UploadQueueListener uploadQueueObserver : mUploadQueueObservers) {
				uploadQueueObserver.onQueueStart(uploadItem);
			}
		}
		showPendingIntent();
	}

	@Override
	public void onRequestSuccess(DataTask request) {
		boolean uploadSuccess = false;
		UploadQueueItem uploadItem = null;
		// Only tasks whose identify is publish_wengweng are handled; any other leaves uploadItem
		// null and only refreshes the notification.
		if (request.identify != null
				&& request.identify.equals("publish_wengweng")) {
			for (UploadQueueItem item : mUploadItemQueue) {
				if (item.getTask().index == request.index) {
					uploadItem = item;
					// The finished item leaves the uploading list before the waiting head moves
					// in, so the slot is free for it.
					mUploadItemQueue.remove(item);
					break;
				}
			}

			// 从等待队列中取出下一项开始上传
			if (mWaitItemQueue.size() > 0) {
				UploadQueueItem item = mWaitItemQueue.get(0);
				mUploadItemQueue.add(item);
				mWaitItemQueue.remove(item);
				doUpload(item);
			}

			// 解析上传返回验证是否成功
			if (uploadItem != null && uploadItem.getModel() != null
					&& uploadItem.getTask() != null) {
				HttpDataTask task = (HttpDataTask) request;
				// task.data holds the raw response bytes, decoded with the platform default
				// charset and parsed into the model; a network status of 1 marks success, and any
				// other value counts as failure.
				String response = new String(task.data);
				uploadItem.getModel().doParseJson(response);
				if (uploadItem.getModel().getNetworkStatus() == 1) {
					uploadSuccess = true;
				}
			}
		}

		if (uploadItem != null) {
			if (uploadSuccess) {
				// A file error here is only logged, so the success is still recorded and reported.
				try {
					deleteFromFile(uploadItem);
				} catch (Exception e) {
					DLog.e(TAG, e.toString());
				}
				uploadItem.setUploadState(UploadQueueItem.UPLOAD_STATE_SUCCESS);
				mUploadItemQueue.remove(uploadItem);
				for (UploadQueueListener uploadQueueObserver : mUploadQueueObservers) {
					uploadQueueObserver.onQueueSuccess(uploadItem);
				}
			} else {
				uploadItem.setErrInfo(ERROR_INTO);
				uploadItem.setUploadState(UploadQueueItem.UPLOAD_STATE_FAILED);
				// Failed items stay in the file, which lets them be retried after a restart.
				mFailedItemQueue.add(uploadItem);

				mUploadItemQueue.remove(uploadItem);
				for (UploadQueueListener uploadQueueObserver : mUploadQueueObservers) {
					uploadQueueObserver.onQueueFailed(uploadItem);
				}
			}
		}
		showPendingIntent();
	}

	@Override
	public void onRequestFailed(DataTask request) {

		UploadQueueItem uploadItem = null;
		if (request.identify != null
				&& request.identify.equals("publish_wengweng")) {
			for (UploadQueueItem item : mUploadItemQueue) {
				if (item.getTask().index == request.index) {
					uploadItem = item;
					break;
				}
			}

			// 从等待队列中取出下一项开始上传
			if (mWaitItemQueue.size() > 0) {
				// The waiting head starts here, before the failed item is taken out of the
				// uploading list below.
				UploadQueueItem item = mWaitItemQueue.get(0);
				mUploadItemQueue.add(item);
				mWaitItemQueue.remove(item);
				doUpload(item);
			}
		}

		if (uploadItem != null) {
			uploadItem.setErrInfo(ERROR_INTO);
			uploadItem.setUploadState(UploadQueueItem.UPLOAD_STATE_FAILED);
			mFailedItemQueue.add(uploadItem);

			mUploadItemQueue.remove(uploadItem);

			for (UploadQueueListener uploadQueueObserver : mUploadQueueObservers) {
				uploadQueueObserver.onQueueFailed(uploadItem);
			}
		}

		showPendingIntent();
	}

	@Override
	public void onRequestCanceled(DataTask request) {
		// Only an item still in the uploading list is marked failed and reported as cancelled, and
		// it stays in its list; one that cancelItem already removed is not found.
		UploadQueueItem uploadItem = null;
		for (UploadQueueItem item : mUploadItemQueue) {
			if (item.getTask().index == request.index) {
				uploadItem = item;
				break;
			}
		}
		if (uploadItem != null) {
			uploadItem.setUploadState(UploadQueueItem.UPLOAD_STATE_FAILED);

			for (UploadQueueListener uploadQueueObserver : mUploadQueueObservers) {
				uploadQueueObserver.onQueueCancel(uploadItem);
			}
		}
		showPendingIntent();
	}

	public final static int NOTIFICATION_ID_PUBLISH = 100;

	/**
	 * Reads external storage/WengWeng/publishList/publishList<mUid>.txt, creating the directory
	 * and file when missing. A freshly created empty file makes readObject throw EOFException, an
	 * IOException, so the empty list of capacity 30 is returned; every read error yields an empty
	 * list the same way.
	 */
	private List<UploadQueueItem> dowmloadFromFile() {
		List<UploadQueueItem> mFileItemQueue = new ArrayList<UploadQueueItem>(
				30);
		try {
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard.getAbsolutePath() + "/WengWeng"
					+ "/publishList");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, "publishList"
					+ WengApplication.getInstance().LOGIN_USER_INFO.mUid
					+ ".txt");
			if (!file.exists()) {
				file.createNewFile();
			}

			FileInputStream fIn = new FileInputStream(file);
			// The file lies in shared storage, so only the queue's own classes are read from it.
			ObjectInputStream ois = new ClassListObjectInputStream(fIn, ArrayList.class, HashSet.class,
					UploadQueueItem.class, PublishWengModel.class, PublishItem.class);

			mFileItemQueue = (List<UploadQueueItem>) ois.readObject();

			fIn.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return mFileItemQueue;
	}

	/**
	 * Reads the whole stored list, drops entries carrying this item's index, and writes the
	 * remaining list back over the file.
	 */
	private void deleteFromFile(UploadQueueItem uploadItem) {
		List<UploadQueueItem> mFileItemQueue = new ArrayList<UploadQueueItem>(
				30);
		mFileItemQueue = dowmloadFromFile();
		for (int i = 0; i < mFileItemQueue.size(); i++) {
			if (mFileItemQueue.get(i).getIndex() == uploadItem.getIndex()) {
				mFileItemQueue.remove(mFileItemQueue.get(i));
			}
		}
		try {
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard.getAbsolutePath() + "/WengWeng"
					+ "/publishList");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, "publishList"
					+ WengApplication.getInstance().LOGIN_USER_INFO.mUid
					+ ".txt");
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fOut = new FileOutputStream(file);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(fOut);
			objectOutputStream.writeObject(mFileItemQueue);
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

	}

	/**
	 * Appends by reading the whole stored list and writing it back; when the read fails the list
	 * starts empty, so the file then holds only this item.
	 */
	private void addToFile(UploadQueueItem uploadItem) {
		List<UploadQueueItem> mFileItemQueue = new ArrayList<UploadQueueItem>(
				30);
		mFileItemQueue = dowmloadFromFile();
		mFileItemQueue.add(uploadItem);
		try {
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard.getAbsolutePath() + "/WengWeng"
					+ "/publishList");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, "publishList"
					+ WengApplication.getInstance().LOGIN_USER_INFO.mUid
					+ ".txt");
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fOut = new FileOutputStream(file);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(fOut);
			objectOutputStream.writeObject(mFileItemQueue);
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

	}

	/**
	 * Uploading plus waiting count as in progress, and failed items are added for the total; for
	 * example 1 uploading, 2 waiting and 1 failed show (3/4). When all lists are empty the
	 * notification is removed, and tapping it opens UploadQueueActivity.
	 */
	synchronized private void showPendingIntent() {
		int uploadingCount = mUploadItemQueue.size() + mWaitItemQueue.size();
		int uploadAllCount = uploadingCount + mFailedItemQueue.size();

		Context context = WengApplication.getInstance()
				.getApplicationContext();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (uploadAllCount == 0) {
			nm.cancel(NOTIFICATION_ID_PUBLISH);
		} else {

			Intent myIntent = new Intent(context, UploadQueueActivity.class);

			PendingIntent contentIntent = PendingIntent
					.getActivity(context, 0, myIntent, 0);
			Notification notification = new Notification(R.drawable.logo,
					"正在上传", System.currentTimeMillis());

			notification.setLatestEventInfo(context, "正在上传",
					"(" + uploadingCount + "/" + uploadAllCount + ")",
					contentIntent);
			nm.notify(NOTIFICATION_ID_PUBLISH, notification);
		}
	}

	@Override
	public void onRequestProgress(DataTask request, long progress, long max) {
		UploadQueueItem uploadItem = null;
		for (UploadQueueItem item : mUploadItemQueue) {
			if (item.getTask().index == request.index) {
				uploadItem = item;
				break;
			}
		}
		if (uploadItem != null) {
			// Progress is a fraction, e.g. 512 of 2048 bytes gives 0.25; a max of 0 gives Infinity
			// or NaN from the float division instead of throwing.
			uploadItem.setUploadProgress(progress * 1.0f / max);
			for (UploadQueueListener uploadQueueObserver : mUploadQueueObservers) {
				uploadQueueObserver.onQueueRequestProgress(uploadItem,
						progress, max);
			}
		}

	}
}
