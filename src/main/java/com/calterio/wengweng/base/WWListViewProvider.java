/*
 * Connects a ListView to a list model and drives HTTP page requests for it. It passes each
 * request's lifecycle events on to an optional listener and an optional Handler. bind must run
 * first: it stores the view and model and puts an adapter over the model's item list, and
 * requestData builds a task only once all three are set. Each task names the model as both request
 * builder and response parser. The task is registered with the observer under its index and then
 * handed to the shared HTTP provider. On success the adapter is refreshed so the parsed items
 * appear.
 */
package com.calterio.wengweng.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.httplistviewwrapper.LVWHttpDataProvider;
import com.fo.export.httplistviewwrapper.LVWListModel;
import com.fo.export.listitemview.ListItemViewListener;
import com.fo.export.listviewadapter.ListViewAdapter;

public class WWListViewProvider implements DataObserver.DataRequestObserver{

    private Context mContext;
    /**
     * Given to every task as its canceler.
     */
    private Object mCanceler;
    private ListView mListView;
    private LVWListModel mListModel;
    private ListViewAdapter mListViewAdapter;
    private Handler mHandler;
    private RequestListener mRequestListener;
    
    public WWListViewProvider(Context context, Object canceler){
        mContext = context;
        mCanceler = canceler;
    }
    
    public void setRequestListener(RequestListener listener) {
        mRequestListener = listener;
    }
    
    public void setRequestHandler(Handler handler) {
        mHandler = handler;
    }
    
    public void bind(ListView lview,  LVWListModel model, String holderClassName, Object holderTag ,ListItemViewListener listViewHolderListener) {
        
        mListView = lview;
        
        mListModel  = model;
        
        mListViewAdapter = new ListViewAdapter(mContext, mListModel.modelItemList, holderClassName, holderTag,
                listViewHolderListener);
        
        mListView.setAdapter(mListViewAdapter);
    }

    public HttpDataTask requestData(int type) {
        HttpDataTask task = null;
        // Without a prior bind no request is made and null is returned.
        if(mListView !=null && mListModel !=null && mListViewAdapter !=null) {
            task = new HttpDataTask();
            task.canceler = mCanceler;
            task.requestType = type;
            task.builder = mListModel;
            // The model is used both to build the request and to parse the reply, with the method
            // names given as selector strings.
            task.builderSelector = "buildLVWRequestTask";
            task.parser = mListModel;
            task.parserSelector = "parseLVWRequestTask";

            // Registered before the request is issued, keyed by the task's index, so that
            // callbacks for this task reach this object.
            DataObserver.getInstance().addRequestObserver(this, task.index);
            LVWHttpDataProvider.getInstance().request(task);
        }
        return task;
    }

    public LVWListModel getModel() {
        return mListModel;
    }

    @Override
    public void onRequestAdded(DataTask task) {

    }

    @Override
    public void onRequestStart(DataTask task) {
        if (mRequestListener !=null) {
            mRequestListener.onGetStarted(task);
        }
    }

    @Override
    public void onRequestSuccess(DataTask task) {
        if (mHandler != null) {
            // When a Handler is set it receives what = 2 with the task as obj, before the
            // listener's onChangeData.
            Message msg = Message.obtain();
            msg.obj = task;
            msg.what = 2;
            mHandler.sendMessage(msg);
        } 
        if (mRequestListener !=null) {
            mRequestListener.onChangeData();
        }
        // Order on success is Handler message, then onChangeData, then adapter refresh, then
        // onGetSuccess, so the listener sees the refreshed list only in the last call.
        mListViewAdapter.notifyDataSetChanged();
        if (mRequestListener !=null) {
            mRequestListener.onGetSuccess(task);
        }
    }
    
    public void notifyDataSetChanged() {
        mListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestFailed(DataTask task) {
        if (mRequestListener !=null) {
            mRequestListener.onGetFailed(task);
        }
    }

    @Override
    public void onRequestCanceled(DataTask task) {

    }
    
    public void onClickPullDownView() {
        // Pull-down sends request type 0 and pull-up sends type 1, and the model receives this
        // value as task.requestType.
        requestData(0);
    }

    public void onClickPullUpView() {
        requestData(1);
    }
}
