/*
 * Paged list of the user's collections behind pull-to-refresh. onCreate binds a WWListViewProvider
 * to the list view, a CollectionListModel and CollectionListItemViewHolder, registers this
 * activity as request listener, and requests the first page. Pulling down asks the provider to
 * reload. Reaching the last item asks for the next page, but only while the model's mStart is
 * below its total. Every success or failure hides the progress view and ends the refresh
 * animation, and a success also shows or hides the loading footer.
 */
package com.calterio.wengweng.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.base.RequestListener;
import com.calterio.wengweng.base.WWListViewProvider;
import com.calterio.wengweng.model.setting.CollectionListModel;
import com.calterio.wengweng.ui.setting.CollectionListItemViewHolder;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的收藏: the collected wengs ("get_collection"), grouped by destination; a picture opens the
 * weng.
 */
public class MyCollectionActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener, RequestListener, View.OnClickListener {

    private ImageView leftBack;
    private TextView centerTitle;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private WWListViewProvider mProvider;
    private View mFooterView;

    /**
     * This model is shared with the provider through bind. footViewCtrl reads its mStart and total
     * after each request.
     */
    private CollectionListModel mListModel;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MyCollectionActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        mListModel = new CollectionListModel();

        leftBack = (ImageView) findViewById(R.id.topbar_leftbutton_image);
        leftBack.setImageResource(R.drawable.btn_back_selector);
        leftBack.setOnClickListener(this);

        centerTitle = (TextView) findViewById(R.id.topbar_centertext);
        centerTitle.setText(R.string.my_collection_title);

        mFooterView = LayoutInflater.from(this).inflate(R.layout.view_footer_loading, null);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.setting_collection_xListView);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        mListView = mPullToRefreshListView.getRefreshableView();
        // The footer is added once here. After that, only its visibility changes.
        mListView.addFooterView(mFooterView);

        mProvider = new WWListViewProvider(this, this);
        mProvider.setRequestListener(this);
        mProvider.bind(mListView, mListModel, CollectionListItemViewHolder.class.getName(), null, null);

        showProgress();
        // Page 0 is the first request. onLoadComplete undoes the showProgress call on either
        // result.
        mProvider.requestData(0);
    }

    @Override
    public void onGetStarted(DataTask task) {

    }

    @Override
    public void onGetFailed(DataTask task) {
        Toast.makeText(this, "网络访问失败,请重新刷新!", Toast.LENGTH_SHORT).show();
        onLoadComplete();
    }

    @Override
    public void onGetSuccess(DataTask task) {
        // The footer stays only while more collections remain.
        mFooterView.setVisibility(footViewCtrl() == 1L ? View.VISIBLE : View.GONE);
        onLoadComplete();
    }

    private void onLoadComplete() {
        hideProgress();
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onChangeData() {

    }

    @Override
    public void onClick(View v) {
        // Only the back image is handled. There is no default branch, so other ids are ignored.
        switch (v.getId()) {

            case R.id.topbar_leftbutton_image:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(MyCollectionActivity.class.getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MyCollectionActivity.class.getName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onLastItemVisible() {
        // Pages are requested only while more remain. Once the end of the list is reached,
        // scrolling there requests nothing.
        if (1L == footViewCtrl()) {
            mProvider.onClickPullUpView();
        }
    }

    /**
     * 1 while mStart is below total, else 0.
     */
    private long footViewCtrl() {
        // Example: mStart 20 with total 35 gives 1, so the footer stays. mStart 40 with total 35
        // gives 0, and so does an empty list where both are 0.
        return mListModel.mStart < mListModel.total ? 1L : 0L;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down goes to the provider's reload path. onLoadComplete closes the refresh header
        // afterwards.
        mProvider.onClickPullDownView();
    }

}
