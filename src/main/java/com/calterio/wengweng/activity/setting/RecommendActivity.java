/*
 * Shows a pull-to-refresh list of recommended apps backed by a RecommendListModel. onCreate binds
 * a WWListViewProvider to the list with a loading footer and the item view holder, then requests
 * the first page. Pulling down asks the provider to refresh. Reaching the last item asks it for
 * more only while the model's mStart is below its total, and otherwise shows a toast. The
 * RequestListener callbacks are left empty.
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
import com.calterio.wengweng.model.setting.RecommendListModel;
import com.calterio.wengweng.ui.setting.RecommendListItemViewHolder;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用推荐
 */
public class RecommendActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener, RequestListener, View.OnClickListener {

    private ImageView leftBack;
    private TextView centerTitle;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private WWListViewProvider mProvider;
    private View mFooterView;

    private RecommendListModel mListModel;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, RecommendActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the collection screen's layout and its list view id; only the title and model set
        // below make it the recommendation list.
        setContentView(R.layout.activity_my_collection);
        mListModel = new RecommendListModel();

        leftBack = (ImageView) findViewById(R.id.topbar_leftbutton_image);
        leftBack.setImageResource(R.drawable.btn_back_selector);
        leftBack.setOnClickListener(this);

        centerTitle = (TextView) findViewById(R.id.topbar_centertext);
        centerTitle.setText("应用推荐");

        initFooterView();

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.setting_collection_xListView);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        mListView = mPullToRefreshListView.getRefreshableView();
        // The loading footer is attached to the inner ListView before the provider binds it.
        mListView.addFooterView(mFooterView);

        mProvider = new WWListViewProvider(this, this);
        mProvider.setRequestListener(this);

        // The item view holder is passed by class name, and the two trailing arguments are null.
        mProvider.bind(mListView, mListModel, RecommendListItemViewHolder.class.getName(), null, null);

        // Requests page 0 as soon as the screen is created, so content appears without a pull.
        mProvider.requestData(0);
    }


    /**
     * 初始化底部
     */
    private void initFooterView() {
        mFooterView = LayoutInflater.from(this).inflate(R.layout.view_footer_loading, null);
    }


    @Override
    public void onGetStarted(DataTask task) {

    }

    @Override
    public void onGetFailed(DataTask task) {

    }

    @Override
    public void onGetSuccess(DataTask task) {

    }

    @Override
    public void onChangeData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.topbar_leftbutton_image:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(RecommendActivity.class.getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(RecommendActivity.class.getName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onLastItemVisible() {
        // Status 1 loads the next page through the provider, and 0 shows the no-more-data toast.
        long status = footViewCtrl();
        if (-1L == status) {
            Toast.makeText(this, "请先下拉刷新数据咯!", Toast.LENGTH_SHORT).show();
        } else if (0L == status) {
            Toast.makeText(this, "亲，已经没有数据咯!", Toast.LENGTH_SHORT).show();
        } else if (1L == status) {
            mProvider.onClickPullUpView();
        }

    }

    /**
     * Compares the model's mStart with total: for example, mStart 20 and total 45 give 1 (load
     * more), while mStart 45 and total 45 give 0.
     */
    private long footViewCtrl() {
        return mListModel.mStart < mListModel.total ? 1L : 0L;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull down is handed to the provider as a refresh.
        mProvider.onClickPullDownView();
    }

}
