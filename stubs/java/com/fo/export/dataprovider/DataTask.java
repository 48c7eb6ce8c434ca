// Stand-in for the com.fo.export request task of the maker's framework, which no registry serves:
// the fields every request carries; index is unique and set at construction.
package com.fo.export.dataprovider;

import java.util.concurrent.atomic.AtomicInteger;

public class DataTask {

	public interface DataRequestProgressObserver {
		void onRequestProgress(DataTask request, long progress, long max);
	}

	private static final AtomicInteger sNextIndex = new AtomicInteger(1);

	public final int index = sNextIndex.getAndIncrement();
	public int requestType;
	public String identify;
	public Object canceler;
	public DataRequestProgressObserver uploadProgressObserver;
}
