/*
 * Fragment base that keeps one inflated root view across view re-creation and offers a loading
 * dialog, a request Handler and a single-slot cache reader. onCreateView inflates the layout and
 * calls initView the first time. On later calls it reuses mView, calls updateView, and detaches
 * the view from any old parent before returning it. destroyView clears mView, so the next
 * onCreateView inflates again and calls initView.
 */
package com.calterio.wengweng.base;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fo.export.dataprovider.DataTask;
import com.calterio.wengweng.utils.CacheTask;
import com.calterio.wengweng.widget.dialog.LoadingDialog;

import java.lang.reflect.Field;

/**
 * fragment基类
 */
public abstract class BaseFragment extends Fragment {

    protected FragmentManager mFrgm = null;
    protected Context mContext = null;
    protected View mView = null;
    protected FragmentActivity mActivity = null;
    protected LayoutInflater mInflater;
    private LoadingDialog mProgress;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity, or this cast throws.
        mActivity = (FragmentActivity) activity;
        mContext = mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        int layoutResourceId = getLayoutResourceId();
        // Zero passes this check; only negative ids are rejected here.
        if (layoutResourceId < 0) {
            throw new RuntimeException("layout resource id must be a valid number.");
        }
        if (mView == null) {
            mView = inflater.inflate(layoutResourceId, container, false);
            // initView runs only after a successful inflate, once per inflated view.
            if (mView != null) {
                initView();
            }
        } else {
            updateView();
        }
        if (mView != null) {
            // A cached view may still belong to the container from an earlier creation; removing
            // it lets the framework attach it again without a parent conflict.
            ViewGroup viewGroup = (ViewGroup) mView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(mView);
            }
        }
        return mView;
    }

    /**
     * 设置自身布局
     *
     * @return id of layout.
     */
    public abstract int getLayoutResourceId();

    /**
     * 类初始化操作,View创建后会被调用一次
     */
    public abstract void initView();

    /**
     * 更新界面显示，第一次创建mView时不会被调用
     */
    public void updateView() {
    }

    public void destroyView() {
        if (mView != null) {
            mView = null;
        }
    }

    @Override
    public void onPause() {
        // As in the activity bases, the dialog is discarded on pause and rebuilt on the next
        // showProgress.
        hideProgress();
        if (mProgress != null) {
            mProgress.cancel();
            mProgress = null;
        }
        super.onPause();
    }

    /**
     * 显示进度条
     */
    public void showProgress() {
        if (mProgress == null) {
            // Uses getActivity() at call time, so calling it while detached passes a null context.
            mProgress = new LoadingDialog(getActivity());

        }
        if (!mProgress.isShowing() && !isDetached()) {
            mProgress.show();
        }
    }
    
    /**
     * 隐藏进度条
     */
    public void hideProgress() {
        if (mProgress != null && mProgress.isShowing() && !isDetached()) {
            mProgress.dismiss();
        }
    }

    /**
     * 请求消息处理
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleDataRequestMessage(msg.what, (DataTask) msg.obj);
        }
    };

    protected void handleDataRequestMessage(final int msgId, final DataTask dataTask) {
    }

    private AsyncTask<String, Void, String> mCacheTask;

    /**
     * Only one cache read is kept: a new call cancels the previous task and replaces it, so the
     * listener of an older read may not be called.
     */
    protected void readCacheData(String cacheName, CacheTask.OnCacheTaskListener listener) {
        if (mCacheTask != null) {
            mCacheTask.cancel(true);
            mCacheTask = null;
        }

        mCacheTask = new CacheTask(listener).execute(cacheName);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child-manager field by reflection after
            // detach, so nothing from it is kept into a later attach. If the field is renamed or
            // missing, the detach fails with a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}
