/*
 * Shows a grid of Weng items tagged with one topic, loaded page by page from an HTTP endpoint.
 * launch passes the topic in the intent, onCreate reads it, and initView wires the title bar,
 * pull-to-refresh grid and adapter, then sends a refresh request. requestHttpData tags each task
 * with an action (0 refresh, 1 load more) that comes back in onRequestSuccess. There
 * setChosenListView parses the JSON into mListItems and updates nextStart and nextPage, which
 * drive the next load-more request and the grid's pull mode. The adapter and both click handlers
 * index straight into mListItems by grid position.
 */
package com.calterio.wengweng.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.base.BaseActivity;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.model.weng.Weng;
import com.calterio.wengweng.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicActivity extends BaseActivity implements
        DataObserver.DataRequestObserver, PullToRefreshBase.OnLastItemVisibleListener,
        AdapterView.OnItemClickListener {

    /**
     * Extra key written by launch and read in onCreate; both sides must use this same constant.
     */
    private static final String INTENT_TOPIC_PARAM = "intent_topic_param";

    // 顶部titlebar
    private RelativeLayout mTopTitleBarLayout;
    private ImageView mTopBackImage;
    private TextView mTopCenterText;

    // 主上拉刷新控件
    private PullToRefreshGridView mPullRefreshGridView;
    private GridView mGridView;
    private LinkedList<Weng> mListItems;
    private ImageAdapter mAdapter;

    // 加载更多数据参数
    private long nextStart = -1;
    /**
     * Both start at -1 and are overwritten by every parsed response that has a data object.
     * nextStart is sent as next_start on load more; nextPage 0 limits the grid to pull-down only,
     * and 1 restores both directions.
     */
    private long nextPage = -1;

    // 图片缓存处理
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    // http请求结果
    private int ret;
    private String info;

    private String mTopicName;

    /**
     * The topic string is the screen's only input: it becomes both the title text and the topic
     * request parameter.
     */
    public static void launch(Context context, String topic) {

        Intent intent = new Intent(context, TopicActivity.class);
        intent.putExtra(INTENT_TOPIC_PARAM, topic);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_chosen);
        // Read before initView, which uses the topic for the title and for the first request.
        mTopicName = getIntent().getStringExtra(INTENT_TOPIC_PARAM);
        initView();
    }

    public void initView() {
        mTopTitleBarLayout = (RelativeLayout) findViewById(R.id.mdd_top_title_bar);
        mTopTitleBarLayout.setVisibility(View.VISIBLE);
        mTopBackImage = (ImageView) findViewById(R.id.topbar_leftbutton_image);
        mTopBackImage.setImageResource(R.drawable.btn_back_selector);
        mTopBackImage.setOnClickListener(wengClickListener);
        mTopCenterText = (TextView) findViewById(R.id.topbar_centertext);
        // For example, topic "food" is shown as "#food#".
        mTopCenterText.setText("#" + mTopicName + "#");
        
        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.mdd_chosen_gridview);
        // The adapter and item clicks attach to the inner GridView, while refresh and last-item
        // callbacks attach to the wrapper.
        mGridView = mPullRefreshGridView.getRefreshableView();
        mGridView.setOnItemClickListener(this);
        mPullRefreshGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // Pull down reloads from scratch; the response clears the list before
                        // adding items.
                        requestHttpData(0);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // Pull up appends the page that starts at the last received nextStart.
                        requestHttpData(1);
                    }
                });

        mPullRefreshGridView.setOnLastItemVisibleListener(this);

        // Created before the adapter and the first request, because every response adds into this
        // list.
        mListItems = new LinkedList<Weng>();

        mAdapter = new ImageAdapter(this);
        mGridView.setAdapter(mAdapter);

        // Puts the grid into its refreshing state; onRefreshComplete in the request callbacks ends
        // it.
        mPullRefreshGridView.setRefreshing(false);
        requestHttpData(0);
    }

    // action: 0 刷新, 1 加载更多
    private void requestHttpData(int action) {
        // Each call builds a fresh task. requestType carries the action through to
        // onRequestSuccess, so the parser knows whether to clear the list.
        HttpDataTask httpDataTask = new HttpDataTask();
        httpDataTask.canceler = TopicActivity.this;
        httpDataTask.requestType = action;
        httpDataTask.httpMethod = 1;
        httpDataTask.params = new HashMap<String, String>();
        httpDataTask.params.put("t", "get_topic_weng");
        httpDataTask.params.put("topic", mTopicName);

        if (httpDataTask.requestType == 1) {
            // Only load more sends next_start; before any successful response it would go out as
            // "-1".
            httpDataTask.params.put("next_start", nextStart+"");
        }

        httpDataTask.requestUrl = "https://m.travel-app.example/ww5/get.php";

        // Authorization is applied to the task before it is registered and sent.
        CommonAuth.auth(httpDataTask);
        // Registers this activity for the task's index before the request starts, so that callback
        // can reach onRequestSuccess or onRequestFailed.
        DataObserver.getInstance().addRequestObserver(TopicActivity.this, httpDataTask.index);
        WengApplication.getInstance().WengHttpProvider.request(httpDataTask);
    }

    private class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            // Returns 0 while the list is null.
            return mListItems == null ? 0 : mListItems.size();
        }

        public Object getItem(int position) {
            return mListItems == null ? null : mListItems.get(position);
        }

        public long getItemId(int position) {
            // No stable ids are supplied; onItemClick and the avatar listener use position
            // instead.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;

            // Inflates only when there is no recycled view. The holder cached in the tag avoids
            // repeated findViewById calls, and the avatar listener is attached once because it
            // reads the position from the view's tag.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.chosen_grid_item_view, null);
                holder = new ViewHolder();
                holder.ivGridItemImage = (ImageView) view
                        .findViewById(R.id.mdd_grid_item_imageview);
                holder.civGridUserAvater = (CircleImageView) view
                        .findViewById(R.id.mdd_grid__avatar);
                holder.civGridUserAvater
                        .setOnClickListener(wengClickListener);
                holder.tvUname = (TextView) view
                        .findViewById(R.id.mdd_grid_uname);
                holder.tvPtime = (TextView) view
                        .findViewById(R.id.mdd_grid_ptime);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Weng weng = mListItems.get(position);
            // Set on every bind because recycled views move to other positions; wengClickListener
            // reads this tag to find the user.
            holder.civGridUserAvater.setTag(position);
            if (weng != null) {

                holder.tvPtime.setText(weng.getPtime());
                holder.tvUname.setText(weng.getUserinfo().getUname());
                imageLoader.displayImage(weng.getUserinfo().getUlogo(),
                        holder.civGridUserAvater,
                        WengApplication.getInstance().avatarImageOptions);
                // Only the first entry of the item's content is shown as the grid image.
                imageLoader.displayImage(weng.getContent()[0].getPurl(),
                        holder.ivGridItemImage,
                        WengApplication.getInstance().wengImageOptions);
            }
            return view;
        }
    }

    private static class ViewHolder {
        ImageView ivGridItemImage;
        CircleImageView civGridUserAvater;
        TextView tvUname;
        TextView tvPtime;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The grid position is used directly as the index into mListItems.
        WengDetailActivity.launch(TopicActivity.this, mListItems.get(position));
    }

    private View.OnClickListener wengClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves both the back button and every avatar, dispatched by view id.
            switch (v.getId()) {
                case R.id.topbar_leftbutton_image:
                    finish();
                    break;
                case R.id.mdd_grid__avatar:
                    // The position stored by getView at bind time.
                    int postion = (Integer) v.getTag();
                    long uid = mListItems.get(postion).getUserinfo().getUid();

                    UserProfileActivity.launch(TopicActivity.this, "" + uid);
                    break;
            }
        }
    };

    @Override
    public void onLastItemVisible() {
        // Once next_page is 0, reaching the end disables pull-up. onRequestSuccess re-enables it
        // when nextPage comes back as 1.
        if (0 == nextPage) {
            mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onRequestAdded(DataTask task) {
    }

    @Override
    public void onRequestStart(DataTask task) {
    }

    @Override
    public void onRequestSuccess(DataTask task) {
        HttpDataTask dataTask = (HttpDataTask) task;

        // Decodes the body with the platform default charset.
        String response = new String(dataTask.data);
        // Parsing must finish before notifyDataSetChanged so the grid redraws with the new items.
        setChosenListView(dataTask.requestType, response);
        mAdapter.notifyDataSetChanged();
        // For example, a pull-down refresh on a grid limited to pull-down that returns next_page 1
        // restores pull-up.
        if (mPullRefreshGridView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START
                && nextPage == 1) {
            mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        hideProgress();
        mPullRefreshGridView.onRefreshComplete();
    }

    @Override
    public void onRequestFailed(DataTask task) {
        // Failure only ends the refresh state; the list and paging fields stay unchanged, so a
        // retry continues from the same nextStart.
        Toast.makeText(TopicActivity.this, "网络访问失败,请重新刷新!",
                Toast.LENGTH_SHORT).show();
        if (mPullRefreshGridView != null) {
            mPullRefreshGridView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestCanceled(DataTask task) {
        if (mPullRefreshGridView != null) {
            mPullRefreshGridView.onRefreshComplete();
        }
    }

    /**
     * 设置请求回来的列表视图
     * 
     * @param actionCode
     *            0 刷新 (清空列表), 1 加载更多
     * @param response
     *            服务器返回的JSON
     */
    private void setChosenListView(int actionCode, String response) {

        try {

            JSONObject responseObject = new JSONObject(response);
            if (null != responseObject) {

                ret = responseObject.optInt("status");
                info = responseObject.optString("info");

                // The list is cleared only after the response has parsed as JSON, so a refresh
                // whose body is not JSON keeps the old items.
                if (actionCode == 0) {
                    mListItems.clear();
                }

                JSONObject dataObject = responseObject.optJSONObject("data");
                if (null != dataObject) {
                    // optLong yields 0 for a missing key, so a data object without next_page sets
                    // nextPage to 0 and the last-item check then disables pull-up.
                    nextStart = dataObject.optLong("next_start");
                    nextPage = dataObject.optLong("next_page");
                    JSONArray wengArray = dataObject.optJSONArray("weng");
                    if (null != wengArray) {

                        int count = wengArray.length();
                        for (int i = 0; i < count; i++) {

                            JSONObject itemObject = wengArray.optJSONObject(i);
                            // Each item is re-serialized to a string and mapped to Weng with Gson.
                            // An exception here stops the loop but keeps the items already added.
                            Weng item = WengApplication.getInstance().gson
                                    .fromJson(itemObject.toString(), Weng.class);
                            mListItems.add(item);
                        }
                    }

                }
            }

        } catch (JSONException e) {

            // Parse errors are only logged; fields assigned before the failure keep their new
            // values and the success callback still completes.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page tracking for this activity; onPause ends it with the matching onPageEnd
        // call.
        MobclickAgent.onPageStart(TopicActivity.class.getName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TopicActivity.class.getName());
        MobclickAgent.onPause(this);
    }

}
