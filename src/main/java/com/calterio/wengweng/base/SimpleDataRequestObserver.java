/*
 * Observer whose callbacks all do nothing, so subclasses override only the request events they
 * need.
 */
package com.calterio.wengweng.base;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;

public class SimpleDataRequestObserver implements DataObserver.DataRequestObserver{

    /**
     * None of the five callbacks reads the task or keeps any state.
     */
    @Override
    public void onRequestAdded(DataTask dataTask) {

    }

    @Override
    public void onRequestStart(DataTask dataTask) {

    }

    @Override
    public void onRequestSuccess(DataTask dataTask) {

    }

    @Override
    public void onRequestFailed(DataTask dataTask) {

    }

    @Override
    public void onRequestCanceled(DataTask dataTask) {

    }
}
