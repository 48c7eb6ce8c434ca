/*
 * Adapts a flat list of ranking items for a list view with pinned section headers. Each item is
 * either a section title (icon and text) or a user row (avatar, name, intro and a follow toggle).
 * getView inflates one shared layout and shows either its title part or its user part, while
 * getItemViewType and isItemViewTypePinned let PinnedSectionListView keep title rows pinned at the
 * top. Follow clicks go through an OnClickFocusListener tied to each row's ViewHolder, which reads
 * the item last bound there, sends the follow request and flips both the buttons and the item's
 * flag. All getters read modelItemList, so it must be set before the list is shown.
 */
package com.calterio.wengweng.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fo.export.model.ModelItem;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.LoginActivity;
import com.calterio.wengweng.api.PostFollowFriendAPI;
import com.calterio.wengweng.model.RankingListModel;
import com.calterio.wengweng.utils.UmengEventUtils;
import com.calterio.wengweng.widget.PinnedSectionListView.PinnedSectionListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 排行榜Adapter
 *
 */
public class RankingListAdapter extends BaseAdapter implements
    PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Backing list read by getCount, getItem and getView; it stays null if the constructor gets
     * null, and updateListView ignores null so the last non-null list is kept.
     */
    ArrayList<ModelItem> modelItemList = null;
    /**
     * Copy of modelItemList refreshed on each notifyDataSetChanged; the adapter's own getters read
     * modelItemList rather than this copy.
     */
    protected ArrayList<ModelItem> adapterItemList = new ArrayList<ModelItem>();

    private Context mContext;
    /**
     * Scratch copies of the last bound user row's state, overwritten by whichever row binds next;
     * click handling reads the per-row copies in ViewHolder instead.
     */
    private int isFriend = -1;
    private String mFocusUid = "";

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public RankingListAdapter(Context context, ArrayList<ModelItem> mModelItemList) {
        mContext = context;

        if (mModelItemList != null) {
            this.modelItemList = mModelItemList;
        }
    }

    public void updateListView(ArrayList<ModelItem> mModelItemList) {
        if (mModelItemList != null) {
            this.modelItemList = mModelItemList;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return modelItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return modelItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every item is cast to RankingUsersItem, so the list must hold only that type.
        final RankingListModel.RankingUsersItem mModelItem = (RankingListModel.RankingUsersItem) modelItemList.get(position);
        ViewHolder mViewHolder;

        if (null == convertView) {
            mViewHolder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ranking_list, null);
            mViewHolder.mTitleView = convertView.findViewById(R.id.item_ranking_list_title_view);
            mViewHolder.mTitleIconImageView = (ImageView)convertView.findViewById(R.id.item_ranking_list_title_imageview);
            mViewHolder.mTitleTextView = (TextView)convertView.findViewById(R.id.item_ranking_list_title_text);

            mViewHolder.mContentView = convertView.findViewById(R.id.item_ranking_list_item_layout);
            mViewHolder.mUserLogoImageView = (ImageView)convertView.findViewById(R.id.item_ranking_list_item_icon);
            mViewHolder.mUserNameTextview = (TextView)convertView.findViewById(R.id.item_ranking_list_item_content_name);
            mViewHolder.mUserIntroTextView = (TextView)convertView.findViewById(R.id.item_ranking_list_item_content_intro);
            mViewHolder.mFocusTextViewTrue = (TextView)convertView.findViewById(R.id.item_ranking_list_focus_view_true);
            mViewHolder.mFocusTextViewFalse = (TextView)convertView.findViewById(R.id.item_ranking_list_focus_view_false);
            // One listener per inflated row, bound to its holder rather than to an item, so after
            // recycling it acts on whatever item the holder was last given.
            mViewHolder.mFocusTextViewTrue.setOnClickListener(new OnClickFocusListener(mViewHolder));
            mViewHolder.mFocusTextViewFalse.setOnClickListener(new OnClickFocusListener(mViewHolder));

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // A value that is neither TITLE nor ITEM leaves the recycled row's views as they were.
        if (mModelItem.isShowTitle == RankingListModel.RankingUsersItem.TITLE) {
            mViewHolder.mTitleView.setVisibility(View.VISIBLE);
            // Visibility is set both ways because a recycled view keeps whatever the previous bind
            // showed.
            mViewHolder.mContentView.setVisibility(View.GONE);

            imageLoader.displayImage(mModelItem.icon, mViewHolder.mTitleIconImageView, WengApplication.getInstance().wengImageOptions);
            if (!TextUtils.isEmpty(mModelItem.title)) {
                mViewHolder.mTitleTextView.setText(mModelItem.title);
            } else {
                mViewHolder.mTitleTextView.setText("");
            }
        } else if (mModelItem.isShowTitle == RankingListModel.RankingUsersItem.ITEM) {
            mViewHolder.mContentView.setVisibility(View.VISIBLE);
            mViewHolder.mTitleView.setVisibility(View.GONE);

            imageLoader.displayImage(mModelItem.ulogo, mViewHolder.mUserLogoImageView, WengApplication.getInstance().avatarImageOptions);
            if (!TextUtils.isEmpty(mModelItem.uname)) {
                mViewHolder.mUserNameTextview.setText(mModelItem.uname);
            } else {
                mViewHolder.mUserNameTextview.setText("");
            }
            if (!TextUtils.isEmpty(mModelItem.content)) {
                mViewHolder.mUserIntroTextView.setText(mModelItem.content);
            } else {
                mViewHolder.mUserIntroTextView.setText("");
            }
            // isfriend 0 shows the "true" button and 1 shows the "false" one; any other value
            // leaves both buttons as the recycled row had them.
            isFriend = mModelItem.isfriend;
            mViewHolder.isFriend = isFriend;
            if (isFriend == 0) {
                mViewHolder.mFocusTextViewTrue.setVisibility(View.VISIBLE);
                mViewHolder.mFocusTextViewFalse.setVisibility(View.INVISIBLE);
            } else if (isFriend == 1) {
                mViewHolder.mFocusTextViewTrue.setVisibility(View.INVISIBLE);
                mViewHolder.mFocusTextViewFalse.setVisibility(View.VISIBLE);
            }
            // Appending "" turns the uid into the string the follow request takes.
            mFocusUid = mModelItem.uid + "";
            mViewHolder.mFocusUid = mFocusUid;
            // The holder keeps the item itself so a click can write the new follow state back into
            // it.
            mViewHolder.mItem = mModelItem;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every value from getItemViewType to lie in 0..getViewTypeCount()-1, so
        // TITLE and ITEM have to be these two values.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        RankingListModel.RankingUsersItem item = (RankingListModel.RankingUsersItem) getItem(position);
        // The item's isShowTitle flag is used directly as the view type.
        return item.isShowTitle;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only title rows are pinned; PinnedSectionListView asks this once per view type.
        return viewType == RankingListModel.RankingUsersItem.TITLE;
    }

    static final class ViewHolder {
        private View mTitleView;
        private ImageView mTitleIconImageView;
        private TextView mTitleTextView;
        private View mContentView;
        private ImageView mUserLogoImageView;
        private TextView mUserNameTextview;
        private TextView mUserIntroTextView;
        private TextView mFocusTextViewTrue;
        private TextView mFocusTextViewFalse;
        // 当前行绑定的用户及关注状态
        private int isFriend = -1;
        private String mFocusUid = "";
        private RankingListModel.RankingUsersItem mItem;
    }

    /**
     * 添加关注点击监听
     *
     */
    class OnClickFocusListener implements View.OnClickListener {

        private ViewHolder viewHolder;

        /**
         * Created once per inflated row in getView; it shares that row's holder for as long as the
         * view is recycled.
         */
        public OnClickFocusListener(ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        /**
         * Both buttons run the same toggle. The request is sent with the state before the click: 1
         * sends 1 and becomes 0, anything else sends 0 and becomes 1. The buttons and the row's
         * item flip at once without waiting for the request. When not logged in, the login screen
         * opens and the state is left unchanged.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_ranking_list_focus_view_true:
                    if (WengApplication.getInstance().LOGIN_USER_INFO.isLogin()) {//判断是否登录
                        if (1 == viewHolder.isFriend) {
                            PostFollowFriendAPI.getInstance().request(mContext, viewHolder.mFocusUid, 1);
                            viewHolder.isFriend = 0;
                        } else {
                            PostFollowFriendAPI.getInstance().request(mContext, viewHolder.mFocusUid, 0);
                            viewHolder.isFriend = 1;
                        }
                        // Writing back to the item keeps the new state when the row scrolls off
                        // and is bound again, since getView reads isfriend from the item.
                        viewHolder.mItem.isfriend = viewHolder.isFriend;
                        changeAddFriendImage(viewHolder.isFriend);
                    } else {
                        // Opens the login screen and records a login click event, leaving the
                        // follow state as it was.
                        LoginActivity.launch(mContext);
                        UmengEventUtils.clickLogin(mContext);

                    }
                    break;
                case R.id.item_ranking_list_focus_view_false:
                    if (WengApplication.getInstance().LOGIN_USER_INFO.isLogin()) {
                        if (1 == viewHolder.isFriend) {
                            PostFollowFriendAPI.getInstance().request(mContext, viewHolder.mFocusUid, 1);
                            viewHolder.isFriend = 0;
                        } else {
                            PostFollowFriendAPI.getInstance().request(mContext, viewHolder.mFocusUid, 0);
                            viewHolder.isFriend = 1;
                        }
                        viewHolder.mItem.isfriend = viewHolder.isFriend;
                        changeAddFriendImage(viewHolder.isFriend);
                    } else {
                        LoginActivity.launch(mContext);
                        UmengEventUtils.clickLogin(mContext);
                    }
                    break;
            }
        }

        /**
         * Same mapping as getView: 0 shows the "true" button, 1 the "false" one, and any other
         * value changes nothing.
         */
        public void changeAddFriendImage(int isFriend) {
            if (isFriend == 0) {
                viewHolder.mFocusTextViewTrue.setVisibility(View.VISIBLE);
                viewHolder.mFocusTextViewFalse.setVisibility(View.INVISIBLE);
            } else if (isFriend == 1) {
                viewHolder.mFocusTextViewTrue.setVisibility(View.INVISIBLE);
                viewHolder.mFocusTextViewFalse.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Resyncs the copy before the list view is told to refresh; addAll requires modelItemList
        // to be non-null here.
        adapterItemList.clear();
        adapterItemList.addAll(modelItemList);
        super.notifyDataSetChanged();
    }
}
