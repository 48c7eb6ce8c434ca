// Stand-in for the com.fo.export request observer of the maker's framework, which no registry serves:
// observers are kept per task index; the providers call the notify methods on the main thread.
package com.fo.export.dataprovider;

import java.util.ArrayList;
import java.util.HashMap;

public class DataObserver {

	public interface DataRequestObserver {
		void onRequestAdded(DataTask task);

		void onRequestStart(DataTask task);

		void onRequestSuccess(DataTask task);

		void onRequestFailed(DataTask task);

		void onRequestCanceled(DataTask task);
	}

	private static DataObserver sInstance;
	private final HashMap<Integer, ArrayList<DataRequestObserver>> mObservers = new HashMap<Integer, ArrayList<DataRequestObserver>>();

	public static synchronized DataObserver getInstance() {
		if (sInstance == null) {
			sInstance = new DataObserver();
		}
		return sInstance;
	}

	public synchronized void addRequestObserver(DataRequestObserver observer, int index) {
		ArrayList<DataRequestObserver> list = mObservers.get(index);
		if (list == null) {
			list = new ArrayList<DataRequestObserver>();
			mObservers.put(index, list);
		}
		if (!list.contains(observer)) {
			list.add(observer);
		}
	}

	public synchronized void removeRequestObserver(DataRequestObserver observer) {
		for (ArrayList<DataRequestObserver> list : mObservers.values()) {
			list.remove(observer);
		}
	}

	/** A copy of the task's observers; the entry is dropped after the task's last callback. */
	private synchronized ArrayList<DataRequestObserver> observersOf(DataTask task, boolean last) {
		ArrayList<DataRequestObserver> list = last ? mObservers.remove(task.index) : mObservers.get(task.index);
		return list == null ? new ArrayList<DataRequestObserver>() : new ArrayList<DataRequestObserver>(list);
	}

	public void notifyRequestAdded(DataTask task) {
		for (DataRequestObserver o : observersOf(task, false)) {
			o.onRequestAdded(task);
		}
	}

	public void notifyRequestStart(DataTask task) {
		for (DataRequestObserver o : observersOf(task, false)) {
			o.onRequestStart(task);
		}
	}

	public void notifyRequestSuccess(DataTask task) {
		for (DataRequestObserver o : observersOf(task, true)) {
			o.onRequestSuccess(task);
		}
	}

	public void notifyRequestFailed(DataTask task) {
		for (DataRequestObserver o : observersOf(task, true)) {
			o.onRequestFailed(task);
		}
	}

	public void notifyRequestCanceled(DataTask task) {
		for (DataRequestObserver o : observersOf(task, true)) {
			o.onRequestCanceled(task);
		}
	}
}
