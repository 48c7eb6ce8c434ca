// Stand-in for the com.fo.export list model of the maker's framework, which no registry serves:
// the rows a ListViewAdapter shows, and the build/parse steps LVWHttpDataProvider drives.
package com.fo.export.httplistviewwrapper;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.ModelItem;

import java.util.ArrayList;

public abstract class LVWListModel {

	public ArrayList<ModelItem> modelItemList = new ArrayList<ModelItem>();

	/** Fills the task (URL, method, params) before it is sent. */
	public abstract void buildLVWRequestTask(HttpDataTask task);

	/** Reads task.data into modelItemList; runs on the main thread. */
	public abstract void parseLVWRequestTask(HttpDataTask task);

	public abstract boolean canLVWRequestNextPage();
}
