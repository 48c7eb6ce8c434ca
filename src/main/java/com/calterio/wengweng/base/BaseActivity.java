/*
 * Activity base that gives subclasses a lazily created loading dialog and a Handler that turns
 * messages into data-request callbacks. showProgress and hideProgress share one dialog field.
 * onPause hides and discards that dialog, so the next showProgress after a pause builds a new one.
 * Subclasses override handleDataRequestMessage and post to requestHandler with a DataTask as
 * msg.obj.
 */
package com.calterio.wengweng.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fo.export.dataprovider.DataTask;
import com.calterio.wengweng.widget.dialog.LoadingDialog;

public class BaseActivity extends Activity {
    private LoadingDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onPause(){
    	// The dialog is released on every pause, so a dialog is never kept across a pause and
    	// resume.
    	hideProgress();
        if(mProgress!=null){
        	mProgress.cancel();
        	mProgress=null;
        }
    	super.onPause();
    }
    /**
     * 显示进度条
     */
    public void showProgress() {
        if (mProgress == null) {
        	// When this activity is hosted inside a parent activity, the dialog is built on the
        	// parent.
        	if(this.getParent()!=null){
        		mProgress = new LoadingDialog(this.getParent());
        	}else{
        		mProgress = new LoadingDialog(this);
        	}
            
        }
        // Skipped while finishing, so no dialog is shown for an activity that is going away.
        if (!mProgress.isShowing() && !isFinishing()) {
            mProgress.show();
        }
    }

    /**
     * 隐藏进度条
     */
    public void hideProgress() {
        if (mProgress != null && mProgress.isShowing() && !isFinishing()) {
            mProgress.dismiss();
        }
    }
    
    /**
     * 请求消息处理
     */
    protected Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleDataRequestMessage(msg.what, (DataTask) msg.obj);
        }
    };
    
    /**
     * 数据请求响应
     * @param msgId
     * @param dataTask
     */
    protected void handleDataRequestMessage(final int msgId, final DataTask dataTask){
    	
    }
}
