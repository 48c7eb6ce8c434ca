/*
 * Shows a pull-to-refresh list of events whose loading, paging and adapter are handed to
 * WWListViewProvider over an EventsListModel. When the view is created, cached data is read first
 * and parsed into the model in the background. The first network load runs once the fragment is
 * visible. The model's nextPage drives the loading footer and whether reaching the end asks the
 * provider for more. Tapping an event resolves its URL to an action and performs it with the
 * event's title, description and picture.
 */
package com.calterio.wengweng.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fo.export.action.foAction;
import com.fo.export.dataprovider.DataTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.base.BaseFragment;
import com.calterio.wengweng.base.RequestListener;
import com.calterio.wengweng.base.WWListViewProvider;
import com.calterio.wengweng.model.EventsListModel;
import com.calterio.wengweng.ui.EventsListItemViewHolder;
import com.calterio.wengweng.utils.CacheTask;
import com.umeng.analytics.MobclickAgent;

public class EventsFragment extends BaseFragment implements RequestListener,
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
        AdapterView.OnItemClickListener, CacheTask.OnCacheTaskListener {

    private PullToRefreshListView mPullToRefreshListView;
    private View mFooterView;
    private ListView mListView;
    private EventsListModel mListModel;
    private WWListViewProvider mProvider;

    private boolean isFirstCreateView = false;

    public static EventsFragment newInstance() {
        EventsFragment myFragment = new EventsFragment();
        return myFragment;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_events;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrgm = getFragmentManager();
    }

    /**
     * Order matters here: the model and the footer must exist before bind and the cache read,
     * since onBackgroundCache and footViewCtrl use them. The footer is attached before binding and
     * kept INVISIBLE until a page reports more data.
     */
    @Override
    public void initView() {
        isFirstCreateView = true;
        mListModel = new EventsListModel();
        initFooterView();
        mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.events_xListView);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(this);
        mListView.addFooterView(mFooterView);
        mFooterView.setVisibility(View.INVISIBLE);
        mProvider = new WWListViewProvider(mContext, this);
        mProvider.setRequestListener(this);
        mProvider.bind(mListView, mListModel, EventsListItemViewHolder.class.getName(), null, null);
        // Reads data saved under this key. onBackgroundCache parses it into the model and
        // onMainThreadExecute redraws the list.
        readCacheData("events_list_model", this);
    }

    private void initFooterView() {
        mFooterView = LayoutInflater.from(mContext).inflate(R.layout.view_footer_loading, null);
    }

    private void onLoadComplete() {
        hideProgress();
        mPullToRefreshListView.onRefreshComplete();
    }

    // ////////////// RequestListener ///////////////////////////
    @Override
    public void onGetStarted(DataTask dataTask) {
    }

    @Override
    public void onGetFailed(DataTask task) {
        Toast.makeText(mContext, "网络访问失败,请重新刷新!", Toast.LENGTH_SHORT).show();
        onLoadComplete();
    }

    /**
     * Updates the footer from the new nextPage before stopping the spinner.
     */
    @Override
    public void onGetSuccess(DataTask task) {
        footViewCtrl();
        onLoadComplete();
    }

    @Override
    public void onChangeData() {
    }

    // ////////////// RequestListener end //////////////////////

    @Override
    public void onLastItemVisible() {
        // -1 (no model, or a model reporting -1) tells the user to pull down first. 0 means there
        // are no more pages. 1 asks the provider for the next page.
        long status = footViewCtrl();
        if (-1 == status) {
            Toast.makeText(mContext, "请先下拉刷新数据咯!", Toast.LENGTH_SHORT).show();
        } else if (0L == status) {
            // no data load
        } else if (1L == status) {
            mProvider.onClickPullUpView();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        mProvider.onClickPullDownView();
    }

    /**
     * Maps the model's nextPage to footer visibility: 0 hides it with GONE, 1 shows it, and any
     * other value leaves it unchanged. Returns that value, or -1 when there is no model.
     */
    private long footViewCtrl() {
        long nexturl_page = -1;
        if (mListModel != null) {
            nexturl_page = mListModel.nextPage;
            if (0 == nexturl_page) {
                mFooterView.setVisibility(View.GONE);
            } else if (1 == nexturl_page) {
                mFooterView.setVisibility(View.VISIBLE);
            }
        }
        return nexturl_page;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(EventsFragment.class.getName());
        firstShowRequestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(EventsFragment.class.getName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        firstShowRequestData();
    }

    /**
     * The flag is cleared first, so the load runs once per created view however often resume and
     * visibility changes fire.
     */
    private void firstShowRequestData() {
        if (isFirstCreateView && getUserVisibleHint()) {
            isFirstCreateView = false;
            showProgress();
            mProvider.requestData(0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer row has no data item, so its position yields null and the tap is ignored.
        EventsListModel.EventsListModelItem item = (EventsListModel.EventsListModelItem) parent.getItemAtPosition(position);
        if (item != null) {
            String wengtitle = item.event.getTitle();
            String open_url = item.event.getUrl();
            foAction.ActionObject ao = foAction.getInstance().actionObjectWithUrl(open_url);
            Bundle b = new Bundle();
            b.putString("wengtitle", wengtitle);
            b.putString("des", item.event.getDescription());
            b.putString("urlpic", item.event.getUrlpic());
            // A URL that no action recognizes yields null, and the tap then does nothing.
            if (ao != null) {
                ao.perform(mContext, b);
            }
        }
    }

    /**
     * This runs off the main thread, so it only fills the model as a reload (type 0). Redrawing
     * waits for onMainThreadExecute.
     */
    @Override
    public void onBackgroundCache(String eventsJsonData) {
        if (mListModel != null) {
            mListModel.setEventsListView(0, eventsJsonData);
        }
    }

    @Override
    public void onMainThreadExecute() {
        if (mProvider != null) {
            mProvider.notifyDataSetChanged();
        }
    }

}
