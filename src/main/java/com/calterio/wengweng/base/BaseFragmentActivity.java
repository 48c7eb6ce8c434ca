/*
 * FragmentActivity base with the same loading-dialog handling as BaseActivity. The dialog is built
 * lazily on the parent activity when there is one, shown only while not finishing, and dropped on
 * every pause so the next showProgress builds a new one.
 */
package com.calterio.wengweng.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calterio.wengweng.widget.dialog.LoadingDialog;

public class BaseFragmentActivity extends FragmentActivity {
	private LoadingDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onPause(){
    	// Hide, cancel, then null, so a paused activity never keeps a dialog reference.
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
        	if(this.getParent()!=null){
        		mProgress = new LoadingDialog(this.getParent());
        	}else{
        		mProgress = new LoadingDialog(this);
        	}
            
        }
        // isFinishing guards against showing a window for an activity that is closing.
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
}
