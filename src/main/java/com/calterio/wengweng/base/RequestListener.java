/*
 * Listener for the start, success and failure of a data request, plus a signal that the data
 * changed.
 */
package com.calterio.wengweng.base;

import com.fo.export.dataprovider.DataTask;

public interface RequestListener {
    public void onGetStarted(DataTask dataTask);

    public void onGetSuccess(DataTask dataTask);
    
    public void onGetFailed(DataTask dataTask);
    
    public void onChangeData();

}
