/*
 * Shows a pull-to-refresh image grid of Weng posts for one destination, loaded page by page over
 * HTTP. The first request fires once the view exists and the fragment is visible. Pulling down
 * sends request type 0, which replaces the list, and pulling up sends type 1 with the saved
 * next_start cursor, which appends to it. Responses arrive through the DataObserver callbacks, are
 * parsed into mListItems and redrawn by the inner adapter, and next_page decides whether pulling
 * from the end stays enabled. Tapping a cell opens the post detail, and tapping an avatar opens
 * that user's profile.
 */
package com.calterio.wengweng.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.UserProfileActivity;
import com.calterio.wengweng.activity.WengDetailActivity;
import com.calterio.wengweng.base.BaseFragment;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.model.weng.Weng;
import com.calterio.wengweng.utils.UmengEventUtils;
import com.calterio.wengweng.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChosenFragment extends BaseFragment implements DataObserver.DataRequestObserver,
        PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener {

    private static final String CHOSEN_FRAGMENT_FLAG = "chosen_fragment_flag";

    private ImageAdapter mAdapter;

    private PullToRefreshGridView mPullRefreshGridView;
    private GridView mGridView;
    /**
     * The adapter, the click handlers and the parser all share this list. It is created in
     * initView, so before then it is null, which getCount and getItem guard against.
     */
    private LinkedList<Weng> mListItems;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private String mMddName;
    private long mMddId;
    private String mTopicName;
    /**
     * initView sets this and the first request clears it. Both onResume and setUserVisibleHint
     * call firstShowRequestData, so without the flag each created view could load more than once.
     */
    private boolean isFirstCreateView = false;

    public int ret;
    public String info;
    /**
     * The paging cursor and flag are copied from the last parsed response, and -1 means nothing
     * has loaded yet. Append requests send nextStart. A nextPage of 1 enables pulling from the
     * end, and 0 makes onLastItemVisible leave only pull-from-start.
     */
    public long nextStart = -1;
    public long nextPage = -1;

    /**
     * Puts the destination name and id into the arguments that onCreate reads back. No topic name
     * is put in, so mTopicName is null for fragments built this way.
     */
    public static ChosenFragment newInstance(String mddname, long mddid) {
        ChosenFragment myFragment = new ChosenFragment();
        Bundle bundle = new Bundle();
        bundle.putString("intent_param_mddname", mddname);
        bundle.putLong("intent_param_mddid", mddid);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_chosen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrgm = getFragmentManager();
        // Precondition: arguments must be set, as newInstance does. getLong yields 0 when the id
        // key is absent.
        Bundle bundle = getArguments();
        mMddName = bundle.getString("intent_param_mddname");
        mMddId = bundle.getLong("intent_param_mddid");
        mTopicName = bundle.getString("intent_param_topicname");
    }

    @Override
    public void initView() {
        isFirstCreateView = true;
        mPullRefreshGridView = (PullToRefreshGridView) mView.findViewById(R.id.mdd_chosen_gridview);
        mGridView = mPullRefreshGridView.getRefreshableView();
        mGridView.setOnItemClickListener(this);
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                requestHttpData(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                requestHttpData(1);
            }
        });
        mPullRefreshGridView.setOnLastItemVisibleListener(this);
        mListItems = new LinkedList<Weng>();
        mAdapter = new ImageAdapter(mContext);
        mGridView.setAdapter(mAdapter);
        // Pulling starts disabled so no gesture can fire before the first load. onRequestSuccess
        // turns on both directions once a response reports next_page 1.
        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * Builds an authorized request for the explore listing. Type 0 reloads from the start and type
     * 1 appends the next page from nextStart. The fragment registers itself as observer for the
     * task's index and then hands the task to the shared provider, so the result callbacks below
     * come back here.
     */
    private void requestHttpData(int type) {
        HttpDataTask httpDataTask = new HttpDataTask();
        httpDataTask.canceler = this;
        httpDataTask.requestType = type;
        httpDataTask.httpMethod = 1;
        httpDataTask.params = new HashMap<String, String>();
        httpDataTask.params.put("t", "get_explore");
        // -1 marks an unknown destination id, and in that case only the name is sent.
        if (mMddId != -1) {
            httpDataTask.params.put("mddid", mMddId + "");
        }
        httpDataTask.params.put("mddname", mMddName);
        if (httpDataTask.requestType == 1) {// 预加载PULL_FROM_END
            httpDataTask.params.put("next_start", nextStart + "");
        }
        httpDataTask.requestUrl = "https://m.app-host.example/ww5/get.php";

        CommonAuth.auth(httpDataTask);

        // Registration comes before the request is sent, so the observer is in place before any
        // callback can fire.
        DataObserver.getInstance().addRequestObserver(this, httpDataTask.index);
        WengApplication.getInstance().WengHttpProvider.request(httpDataTask);
    }

    @Override
    public void onRequestAdded(DataTask dataTask) {

    }

    @Override
    public void onRequestStart(DataTask dataTask) {

    }

    /**
     * Parses the body into the list and redraws the grid. The first time a page reports next_page
     * 1, both pull directions are enabled, and the mode check stops this from being set again on
     * every response. Finally it clears the spinner and any running pull animation.
     */
    @Override
    public void onRequestSuccess(DataTask dataTask) {
        HttpDataTask httpDataTask = (HttpDataTask) dataTask;
        // The bytes are decoded with the platform default charset.
        String jsonStr = new String(httpDataTask.data);
        setChosenListView(httpDataTask.requestType, jsonStr);
        mAdapter.notifyDataSetChanged();

        if (mPullRefreshGridView.getMode() != PullToRefreshBase.Mode.BOTH && 1 == nextPage) {
            mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        }

        hideProgress();
        mPullRefreshGridView.onRefreshComplete();
    }

    /**
     * Shows a failure toast and ends the spinner and the pull animation. The list keeps its
     * previous contents.
     */
    @Override
    public void onRequestFailed(DataTask dataTask) {
        Toast.makeText(mContext, "网络访问失败,请重新刷新!", Toast.LENGTH_SHORT).show();
        hideProgress();
        if (mPullRefreshGridView != null) {
            mPullRefreshGridView.onRefreshComplete();
        }
    }

    @Override
    public void onRequestCanceled(DataTask dataTask) {
        hideProgress();
        if (mPullRefreshGridView != null) {
            mPullRefreshGridView.onRefreshComplete();
        }
    }

    /**
     * Reads status and info into the public fields, clears the list for a reload (type 0), then
     * stores the paging values and turns each element of data.weng into a Weng through the shared
     * Gson, appending in server order. A body that does not parse throws before the clear, so the
     * old list stays. A reload whose body lacks data still clears, which empties the grid. Errors
     * are printed and swallowed, and any items added before the failure remain.
     */
    private void setChosenListView(int requestType, String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            if (jsonObject != null) {
                ret = jsonObject.optInt("status");
                info = jsonObject.optString("info");
                if (requestType == 0) {
                    mListItems.clear();
                }
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj != null) {
                    // optLong returns 0 for a missing key, so an absent next_page reads as 0, and
                    // onLastItemVisible treats that as no more pages.
                    nextStart = dataObj.optLong("next_start");
                    nextPage = dataObj.optLong("next_page");
                    JSONArray wengs = dataObj.optJSONArray("weng");
                    if (wengs != null) {
                        int len = wengs.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject json = wengs.optJSONObject(i);
                            Weng weng = WengApplication.getInstance().gson.fromJson(json.toString(), Weng.class);
                            mListItems.add(weng);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches one cell's child views in that cell's tag, so recycled cells skip findViewById.
     */
    private static class ViewHolder {
        ImageView ivGridItemImage;
        CircleImageView civGridUserAvater;
        TextView tvUname;
        TextView tvPtime;
    }

    /**
     * The grid adapter reads mListItems directly and keeps no copy of it, so whoever changes the
     * list must call notifyDataSetChanged afterwards.
     */
    private class ImageAdapter extends BaseAdapter {

        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return mListItems == null ? 0 : mListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mListItems == null ? null : mListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            ViewHolder viewHolder = null;
            if (view == null) {
                // The cell is inflated with a null parent, so its root layout params are not
                // resolved against the grid.
                view = LayoutInflater.from(mContext).inflate(R.layout.chosen_grid_item_view, null);
                viewHolder = new ViewHolder();
                viewHolder.ivGridItemImage = (ImageView) view.findViewById(R.id.mdd_grid_item_imageview);
                viewHolder.civGridUserAvater = (CircleImageView) view.findViewById(R.id.mdd_grid__avatar);
                // A single listener serves every avatar. It finds the item from the position tag
                // that each bind sets.
                viewHolder.civGridUserAvater.setOnClickListener(wengClickListener);
                viewHolder.tvUname = (TextView) view.findViewById(R.id.mdd_grid_uname);
                viewHolder.tvPtime = (TextView) view.findViewById(R.id.mdd_grid_ptime);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            Weng model = mListItems.get(position);
            // The tag is reset on every bind because a recycled cell shows a new position.
            viewHolder.civGridUserAvater.setTag(position);
            if (model != null) {
                viewHolder.tvPtime.setText(model.getPtime());
                viewHolder.tvUname.setText(model.getUserinfo().getUname());

                imageLoader.displayImage(model.getUserinfo().getUlogo(), viewHolder.civGridUserAvater,
                        WengApplication.getInstance().avatarImageOptions);
                // Only the first content image is used as the cell picture.
                imageLoader.displayImage(model.getContent()[0].getPurl(), viewHolder.ivGridItemImage,
                        WengApplication.getInstance().wengImageOptions);
            }

            return view;
        }

    }

    /**
     * Turns the clicked avatar's position tag into the poster's uid, opens that profile and
     * records a profile-visit event.
     */
    private View.OnClickListener wengClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.mdd_grid__avatar:
                int position = (Integer) v.getTag();
                long uid = mListItems.get(position).getUserinfo().getUid();
                UserProfileActivity.launch(mContext, uid + "");
                UmengEventUtils.visitProfile(mContext, uid + "");
                break;
            }
        }
    };

    /**
     * When the last response reported no next page, pulling from the end is switched off and only
     * pull-down to reload is left.
     */
    @Override
    public void onLastItemVisible() {
        if (0 == nextPage) {
            mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ChosenFragment.class.getName());
        firstShowRequestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ChosenFragment.class.getName());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        firstShowRequestData();
    }

    /**
     * Runs the initial load once the view exists and the fragment is visible, whichever of
     * onResume or setUserVisibleHint comes last. Clearing the flag stops the load from repeating.
     */
    private void firstShowRequestData() {
        if (isFirstCreateView && getUserVisibleHint()) {
            showProgress();
            requestHttpData(0);
            isFirstCreateView = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the detail screen with the tapped Weng and logs the click.
        WengDetailActivity.launch(mContext, mListItems.get(position));
        UmengEventUtils.clickWengDetail(mContext);
    }
}
