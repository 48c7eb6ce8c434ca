/*
 * Binds one post from a list model into a row that shows its place, photo, author, text,
 * like/collect/comment counts and a strip of liker avatars, and it handles taps on that row. init
 * must run first to find the views and register the holder for clicks. reloadData then fills the
 * views and caches the post id, the two flags, the place name and the coordinates that onClick
 * reads. Like and collect taps send a request and build the same type/ar/num Bundle that tHandler
 * can deliver, so both paths update views and model in onCallbacked. Avatar sizing is shared
 * across rows through the FavLayoutParameter singleton.
 */
package com.calterio.wengweng.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fo.export.listitemview.ListItemViewHolder;
import com.fo.export.model.ModelItem;
import com.fo.export.util.DensityUtil;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.FavUserListActivity;
import com.calterio.wengweng.activity.LoginActivity;
import com.calterio.wengweng.activity.PoiActivity;
import com.calterio.wengweng.activity.UserProfileActivity;
import com.calterio.wengweng.activity.WengDetailActivity;
import com.calterio.wengweng.api.PostCollectWengAPI;
import com.calterio.wengweng.api.PostFavoriteWengAPI;
import com.calterio.wengweng.base.WengImageLoadingListener;
import com.calterio.wengweng.common.SysParameters.FavLayoutParameter;
import com.calterio.wengweng.expression.TextSpannableHelper;
import com.calterio.wengweng.model.explore.WengListModel;
import com.calterio.wengweng.model.userinfo.UserInfo;
import com.calterio.wengweng.model.weng.ImageContent;
import com.calterio.wengweng.model.weng.Weng;
import com.calterio.wengweng.utils.MathUtils;
import com.calterio.wengweng.utils.UmengEventUtils;
import com.calterio.wengweng.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Listens for taps on six of its own views (place row, photo, like count, collect count, comment
 * count, author avatar) and tells them apart by view id in onClick.
 */
public class WengListItemViewHolder extends ListItemViewHolder implements View.OnClickListener {

    //Poi layout
    private RelativeLayout mPoiLayout;
    private TextView mPoiNameTextView;					//poi名称
    private TextView mPoiCoordinateTextView; 		//Poi经纬度
    private TextView mPoilbsNumTextView;				//poi下嗡嗡数
    //weng image layout
    private ImageView mWebImageView;
    // weng description layout
    private RelativeLayout mWengDescriptionLayout;
    private CircleImageView mWengPublishUserAvatarImageView; //嗡嗡用户Avatar
    private TextView mWengPublishUnameTextView;				//用户名
    private TextView mWengPublishTimeTextView;				//发表时间
    private ImageView mWengLikeImageView;
    private TextView mWengPublishContentTextView;			//发表内容
    private TextView mWengPropertyFavNumTextView;			//关注数量
    private TextView mWengPropertyCollectNumTextView;		//收藏数量
    private TextView mWengPropertyCommentNumTextView;		//评论数量
    //关注了weng的用户头像集合
    private LinearLayout mFavUsersLayout;
    // 图片加载进度条
    private ProgressBar spinner;


    /**
     * Shared loader singleton; every image in the row, including avatars added later, goes through
     * it with options held by WengApplication.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Author uid kept as a string so the avatar tap can open that profile.
     */
    private String mNowUid;
    /**
     * Post id sent with the like and collect requests.
     */
    private long mWengid;
    /**
     * Collect and like flags copied from the post, where 1 means set. reloadData reads them from
     * the model, switchCollect and switchFavorite write back only 0 or 1, and onClick sends the
     * current value with the request before toggling.
     */
    private int mIsCol = 0;
    private int mIsFav = 0;
    /**
     * Place name from getMddname; it also gates the place-row tap.
     */
    private String mPoiName = null;
    /**
     * The -1 defaults stand until reloadData copies the post's coordinates; PoiActivity receives
     * them with the name.
     */
    private double mLat = -1;
    private double mLng = -1;


    /**
     * The bound item; onClick, setFavUsers, addFavView and onCallbacked read and change its post,
     * so reloadData has to run before any of them.
     */
    private WengListModel.WengListModelItem mItem;

    /**
     * Made with no Looper argument, so it runs on the thread that created the holder. Only a
     * message with what 100 carrying a Bundle reaches onCallbacked; anything else is dropped.
     */
    private Handler tHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                Object object = msg.obj;
                if (object instanceof Bundle) {
                    onCallbacked((Bundle) object);
                }
            }
        }
    };

    @Override
    public int getResId() {
        // Layout whose ids init looks up; every findViewById there expects this layout.
        return R.layout.best_list_view;
    }

    @Override
    public void init(View view) {

        // Each tappable view is registered with the holder itself as listener, which is why
        // onClick switches on the view id.
        mPoiLayout = (RelativeLayout) view.findViewById(R.id.weng_poi_layout);
        mPoiLayout.setOnClickListener(this);

        mPoiNameTextView = (TextView) view.findViewById(R.id.weng_poi_name);
        mPoiCoordinateTextView = (TextView) view.findViewById(R.id.weng_poi_coordinate);
        mPoilbsNumTextView = (TextView) view.findViewById(R.id.weng_poi_lbs_num_textview);

        mWebImageView = (ImageView) view.findViewById(R.id.weng_web_imageview);
        mWebImageView.setOnClickListener(this);

        // weng description layout
        mWengDescriptionLayout = (RelativeLayout) view.findViewById(R.id.weng_description_layout);

        //用户名,发表时间，发表内容
        mWengPublishUnameTextView = (TextView) view.findViewById(R.id.weng_publish_uname_textview);
        mWengPublishTimeTextView = (TextView) view.findViewById(R.id.weng_publish_time_textview);
        mWengPublishContentTextView = (TextView) view.findViewById(R.id.weng_description_textview);
        // Needed so clickable spans built by TextSpannableHelper in the post text react to taps.
        mWengPublishContentTextView.setMovementMethod(LinkMovementMethod.getInstance());

        //收藏数，关注数，评论数
        mWengPropertyFavNumTextView = (TextView) view.findViewById(R.id.weng_property_fav_textview);
        mWengPropertyFavNumTextView.setOnClickListener(this);

        mWengPropertyCollectNumTextView = (TextView) view.findViewById(R.id.weng_property_collect_textview);
        mWengPropertyCollectNumTextView.setOnClickListener(this);

        mWengPropertyCommentNumTextView = (TextView) view.findViewById(R.id.weng_property_comment_textview);
        mWengPropertyCommentNumTextView.setOnClickListener(this);

        mWengPublishUserAvatarImageView = (CircleImageView) view.findViewById(R.id.weng_user_avatar);
        mWengPublishUserAvatarImageView.setOnClickListener(this);

        // 关注了weng的用户头像集合
        mFavUsersLayout = (LinearLayout) view.findViewById(R.id.weng_fav_image_layout);
        // Like icon beside the avatar strip; reloadData and switchFavorite swap its background
        // with the like flag.
        mWengLikeImageView = (ImageView) view.findViewById(R.id.weng_likelist_icon);

        // 图片加载进度条
        spinner = (ProgressBar) view.findViewById(R.id.weng_image_progressbar_loading);
    }

    @Override
    protected void reloadData(ModelItem modelItem) {
        // The cast assumes this holder only receives WengListModel items. With a null item or a
        // null post nothing is rebound and the views keep what the previous item put there, while
        // mItem still takes the new value.
        WengListModel.WengListModelItem item = (WengListModel.WengListModelItem) modelItem;
        mItem = item;

        if (item != null) {

            final Weng weng = item.weng;

            if(weng != null) {
                mWengid =  weng.getWengid() ;

                mIsFav = weng.getIs_fav(); //是否关注了weng
                mIsCol = weng.getIs_col(); //是否收藏了weng

                // Orange text and filled heart when the user has liked the post, grey and hollow
                // otherwise; switchFavorite draws the same two states after a tap.
                if(mIsFav == 1){ //关注了
                    mWengPropertyFavNumTextView.setTextColor(Color.parseColor("#ff8c00")); //fav num
                    mWengLikeImageView.setBackgroundResource(R.drawable.icon_weng_likelist_24);
                    Drawable favDrawable=context.getResources().getDrawable(R.drawable.icon_heart_14);
                    mWengPropertyFavNumTextView.setCompoundDrawablesWithIntrinsicBounds(favDrawable, null, null, null);
                }else { //没关注
                    mWengPropertyFavNumTextView.setTextColor(Color.parseColor("#929292")); //fav num
                    mWengLikeImageView.setBackgroundResource(R.drawable.icon_weng_like_not);
                    Drawable favDrawable=context.getResources().getDrawable(R.drawable.icon_heart_gray14);
                    mWengPropertyFavNumTextView.setCompoundDrawablesWithIntrinsicBounds(favDrawable, null, null, null);
                }

                // Same two-state look for collect, mirrored later by switchCollect.
                if(mIsCol == 1){
                    mWengPropertyCollectNumTextView.setTextColor(Color.parseColor("#ff8c00")); //收藏
                    Drawable collectDrawable = context.getResources().getDrawable(R.drawable.icon_star_14);
                    mWengPropertyCollectNumTextView.setCompoundDrawablesWithIntrinsicBounds(collectDrawable, null, null, null);
                }else {
                    mWengPropertyCollectNumTextView.setTextColor(Color.parseColor("#929292")); //收藏
                    Drawable collectDrawable = context.getResources().getDrawable(R.drawable.icon_star_gray14);
                    mWengPropertyCollectNumTextView.setCompoundDrawablesWithIntrinsicBounds(collectDrawable, null, null, null);
                }


                //Poi名字
                mPoiName = weng.getMddname();

                // An empty or null name writes an empty string, so a reused row does not keep the
                // last post's name.
                if (!TextUtils.isEmpty(mPoiName)) {
                    mPoiNameTextView.setText(mPoiName);
                } else {
                    mPoiNameTextView.setText("");
                }

                //Weng 图片

                if (weng.getContent() != null) {
                    // Each image resizes and reloads the same single view, so with several images
                    // the last one decides both height and picture.
                    ImageContent[] images = weng.getContent();
                    for (ImageContent image : images) {
                        ViewGroup.LayoutParams ps = mWebImageView.getLayoutParams();

                        // Width and height arrive as strings; text that isn't a number makes
                        // parseInt throw.
                        int imageWidth = Integer.parseInt(image.getW());
                        int imageHeight = Integer.parseInt(image.getH());
                        int screenWidth = FavLayoutParameter.getInstance().getmScreenWidth();

                        // Stays 0 until setFavUsers stores the photo view's measured width, so
                        // early rows fall back to 220dp.
                        if (screenWidth == 0) {
                            screenWidth = DensityUtil.dip2px(220);
                        }

                        // Square and portrait images get a height equal to the width used;
                        // landscape ones scale down by the ratio. Example: width 1080 and a
                        // 1600x900 image give 1080*900/1600 = 607 after integer division. The
                        // landscape branch needs width > height, so its divisor is never 0. A 0
                        // width with a larger height lands in the portrait branch.
                        if (imageWidth == imageHeight) {
                            ps.height = screenWidth;
                        } else if (imageWidth < imageHeight) {
                            ps.height = screenWidth;
                        } else if (imageWidth > imageHeight) {
                            ps.height = screenWidth * imageHeight / imageWidth;
                        }

                        mWebImageView.setLayoutParams(ps);

                        // No load is started for an empty URL; for real loads the listener drives
                        // the progress bar.
                        if (!TextUtils.isEmpty(image.getPurl())) {

                            imageLoader.displayImage(image.getPurl(), mWebImageView, WengApplication.getInstance().wengImageOptions
                                    , new WengImageLoadingListener(spinner));
                        }
                    }
                }

                //头像
                mNowUid = String.valueOf(weng.getUserinfo().getUid());
                final String ulogoImageUrl = weng.getUserinfo().getUlogo();

                // A null URI still goes through the loader, which drops any earlier load for this
                // recycled view instead of leaving the previous author's avatar request running.
                if (!TextUtils.isEmpty(ulogoImageUrl)) {
                    imageLoader.displayImage(ulogoImageUrl, mWengPublishUserAvatarImageView, WengApplication.getInstance().avatarImageOptions);
                } else {
                    imageLoader.displayImage(null, mWengPublishUserAvatarImageView);
                }

                //用户昵称设置
                mWengPublishUnameTextView.setText(new TextSpannableHelper(context, weng.getUserinfo().getUname(), 0).getSpannable());

                //Poi名字,坐标
                final String poiName = weng.getPoiname();
                // Coordinates are cached for the place tap even when a place name is shown
                // instead.
                mLng = weng.getLng();
                mLat = weng.getLat();

                // Without a place name, the second line shows the coordinates formatted by
                // MathUtils.
                if (!TextUtils.isEmpty(poiName)) {
                    mPoiCoordinateTextView.setText(poiName);
                } else {
                    mPoiCoordinateTextView.setText(MathUtils.formatCoordinateString(mLat, mLng));
                }

                //poi下嗡嗡数
                mPoilbsNumTextView.setText("" + weng.getLbs_weng_num());

                //weng发表时间
                mWengPublishTimeTextView.setText(weng.getPtime());

                //发表内容
                final String wengContent = weng.getWeng();

                // GONE rather than INVISIBLE, so a post without text leaves no empty gap.
                if (!TextUtils.isEmpty(wengContent)) {
                    mWengPublishContentTextView.setVisibility(View.VISIBLE);
                    final SpannableStringBuilder wengSpannableString = new TextSpannableHelper(context, wengContent, 0).getSpannable();
                    mWengPublishContentTextView.setText(wengSpannableString);
                } else {
                    mWengPublishContentTextView.setVisibility(View.GONE);
                }

                //关注数，收藏数，评论数
                String favNum, colNum, comNum;
                // Counts go through setNum so that short numbers get trailing spaces.
                favNum = setNum(weng.getFav_num());
                colNum = setNum(weng.getCol_num());
                comNum = setNum(weng.getReply_num());

                mWengPropertyFavNumTextView.setText(favNum);
                mWengPropertyCollectNumTextView.setText(colNum);
                mWengPropertyCommentNumTextView.setText(comNum);

                //关注的用户头像
                setFavUsers();
            }

        }

    }

    /**
     * Pads a count with trailing spaces: 0 to 9 get four, below 100 two, larger values none.
     * Examples: 7 gives "7    ", 42 gives "42  ", 1234 gives "1234". A negative count such as -1
     * skips the first branch and gets two, giving "-1  ".
     */
    private String setNum(long num) {
        String numText ;

        if (num >= 0 && num < 10) {
            numText = num + "  " + "  ";
        } else if (num < 100) {
            numText = num + "  ";
        } else {
            numText = num + "";
        }
        return numText;

    }

    /**
     * Works in two modes, keyed on whether FavLayoutParameter could load stored sizes. With sizes,
     * it clears the strip and adds one avatar per liker plus a final "more" view, so child index i
     * matches fav_users index i and the "more" view is last; addFavView relies on this. Without
     * sizes, it only measures the strip and stores slot count, margin and screen width, adding no
     * avatars on this binding.
     */
    private void setFavUsers() {
        if (FavLayoutParameter.getInstance().loadFavLayoutParameter()) {
            mFavUsersLayout.removeAllViews();
            // One params object is shared by every avatar: 25dp square with a left margin of
            // mFavMargin dp.
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(DensityUtil.dip2px(25), DensityUtil.dip2px(25));
            params.setMargins(DensityUtil.dip2px(FavLayoutParameter.getInstance().getmFavMargin()), 0, 0, 0);
            final UserInfo[] favUsers = mItem.weng.getFav_users();
            for (int i = 0; i < favUsers.length; i++) {
                final CircleImageView userView = new CircleImageView(context, null);
                userView.setBorderColor(context.getResources().getColor(R.color.base_orange));
                userView.setBorderWidth(DensityUtil.dip2px(1));
                userView.setLayoutParams(params);

                mFavUsersLayout.addView(userView);

                userView.setVisibility(View.VISIBLE);
                imageLoader.displayImage(mItem.weng.getFav_users()[i].getUlogo(), userView, WengApplication.getInstance().avatarImageOptions);
                final String favUid = "" + mItem.weng.getFav_users()[i].getUid();
                userView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserProfileActivity.launch(context, favUid);
                        UmengEventUtils.visitProfile(context, favUid);
                    }
                });

                // Only the first mFavNum - 1 avatars stay visible, and the last slot belongs to
                // the "more" view. Example: mFavNum 10 shows indices 0 to 8 and sets index 9
                // onward GONE, so those take no space.
                if (i > FavLayoutParameter.getInstance().getmFavNum() - 2) {
                    userView.setVisibility(View.GONE);
                }
            }

            final CircleImageView userView = new CircleImageView(context, null);
            userView.setBorderColor(context.getResources().getColor(R.color.base_orange));
            userView.setBorderWidth(DensityUtil.dip2px(1));
            userView.setLayoutParams(params);

            userView.setImageResource(R.drawable.icon_weng_likemore_24);

            // The "more" view shows once likers fill the visible slots (9 or more when mFavNum is
            // 10); below that it is INVISIBLE and keeps its space.
            if (mItem.weng.getFav_users().length >= FavLayoutParameter.getInstance().getmFavNum() - 1) {
                userView.setVisibility(View.VISIBLE);
            } else {
                userView.setVisibility(View.INVISIBLE);
            }

            final String wengId = "" + mItem.weng.getWengid();
            // Opens the full liker list for this post.
            userView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavUserListActivity.launch(context, FavUserListActivity.FAV_USER_LIST, wengId);
                }
            });

            mFavUsersLayout.addView(userView);
            mFavUsersLayout.invalidate();
        } else {
            // Width in pixels converted to dp; before the first layout pass it is 0 and nothing is
            // stored.
            float layoutWidth = mFavUsersLayout.getWidth();
            layoutWidth = DensityUtil.px2dip(layoutWidth);
            if (layoutWidth != 0) {
                // Number of avatars (31dp each) that fit in the row, and the margin between them
                FavLayoutParameter.getInstance().setmFavNum((int) layoutWidth / 31);
                FavLayoutParameter.getInstance().setmFavMargin((int) layoutWidth % 31);
                // Leftover width is split across the slots plus 6dp. Example: 320dp gives 320 / 31
                // = 10 slots and 320 % 31 = 10 left over, so margin 10 / 10 + 6 = 7dp. Ten 25dp
                // avatars with 7dp margins fill exactly 320dp.
                FavLayoutParameter.getInstance().setmFavMargin(FavLayoutParameter.getInstance().getmFavMargin() / FavLayoutParameter.getInstance().getmFavNum() + 6);

                // The photo view's width becomes the screen width that reloadData uses for image
                // heights; it is set only once.
                if (FavLayoutParameter.getInstance().getmScreenWidth() == 0) {
                    FavLayoutParameter.getInstance().setmScreenWidth(mWebImageView.getWidth());
                }

                FavLayoutParameter.getInstance().saveFavLayoutParameter();
            }

        }

    }


    @Override
    public void onClick(View v) {
        // Every case reads fields cached by reloadData.
        switch (v.getId()) {
            case R.id.weng_poi_layout:
                // The place row does nothing for a post without a place name.
                if (!TextUtils.isEmpty(mPoiName)) {
                    PoiActivity.launch(context, mLat, mLng, mPoiName);
                    UmengEventUtils.clickPOI(context, mPoiName);
                }
                break;
            case R.id.weng_web_imageview:
                // The handler is installed before the detail screen opens, so a what-100 message
                // carrying the same Bundle format can reach onCallbacked for this row.
                WengApplication.getInstance().setCustomHandler(tHandler);
                WengDetailActivity.launch(context, mItem.weng);
                UmengEventUtils.clickWengDetail(context);
                break;
            case R.id.weng_property_fav_textview: //喜欢
                // Logged-out users are sent to login with no change. Otherwise the request carries
                // the flag from before the toggle, and the row updates right after request
                // returns, without reading any result from it. Example: fav_num 12 with mIsFav 0
                // builds ar on, num 13; with mIsFav 1 it builds ar off, num 11.
                if (WengApplication.getInstance().LOGIN_USER_INFO.isLogin()) {
                    PostFavoriteWengAPI.getInstance().request(context, mWengid, mIsFav);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "fav");
                    if (mIsFav == 0) { //未关注时
                        bundle.putString("ar", "on");
                        // The long count is cast to int for the Bundle's int entry.
                        bundle.putInt("num", (int) mItem.weng.getFav_num() + 1);
                    } else {
                        bundle.putString("ar", "off");
                        bundle.putInt("num", (int) mItem.weng.getFav_num() - 1);
                    }
                    onCallbacked(bundle);
                } else {
                    LoginActivity.launch(context);
                }

                break;
            case R.id.weng_property_collect_textview: //收藏

                // Same flow as the like case, using the collect flag and count.
                if (WengApplication.getInstance().LOGIN_USER_INFO.isLogin()) {
                    PostCollectWengAPI.getInstance().request(context, mWengid, mIsCol);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "col");
                    if (mIsCol == 0) { //未收藏时
                        bundle.putString("ar", "on");
                        bundle.putInt("num", (int) mItem.weng.getCol_num() + 1);
                    } else {
                        bundle.putString("ar", "off");
                        bundle.putInt("num", (int) mItem.weng.getCol_num() - 1);
                    }
                    onCallbacked(bundle);
                } else {
                    LoginActivity.launch(context);
                }

                break;
            case R.id.weng_property_comment_textview: //评论
                // The comment tap opens the same detail screen as the photo, with the same handler
                // hand-off.
                WengApplication.getInstance().setCustomHandler(tHandler);
                WengDetailActivity.launch(context, mItem.weng);
                UmengEventUtils.clickWengDetail(context);
                break;
            case R.id.weng_user_avatar:
                // mNowUid is the author uid set in reloadData.
                UserProfileActivity.launch(context, mNowUid);
                UmengEventUtils.visitProfile(context, mNowUid);
                break;
            default:
                break;
        }
    }

    /**
     * Any ar other than "on", null included, turns the like off. It sets mIsFav, which
     * onCallbacked then copies into the model and passes to addFavView, so it must run first.
     */
    private void switchFavorite(String ar, int num) {
        if ("on".equals(ar)) {
            mIsFav = 1;

            mWengLikeImageView.setBackgroundResource(R.drawable.icon_weng_likelist_24);
            mWengPropertyFavNumTextView.setTextColor(Color.parseColor("#ff8c00"));
            mWengPropertyFavNumTextView.setText(setNum(num));
            Drawable favDrawable = context.getResources().getDrawable(R.drawable.icon_heart_14);
            mWengPropertyFavNumTextView.setCompoundDrawablesWithIntrinsicBounds(favDrawable, null, null, null);
        } else {
            mIsFav = 0;

            mWengLikeImageView.setBackgroundResource(R.drawable.icon_weng_like_not);
            mWengPropertyFavNumTextView.setTextColor(Color.parseColor("#929292"));
            mWengPropertyFavNumTextView.setText(setNum(num));
            Drawable favDrawable = context.getResources().getDrawable(R.drawable.icon_heart_gray14);
            mWengPropertyFavNumTextView.setCompoundDrawablesWithIntrinsicBounds(favDrawable, null, null, null);
        }
    }

    /**
     * Changes the avatar strip and fav_users by the login user alone instead of rebuilding them,
     * keeping child index equal to fav_users index.
     */
    private void addFavView(int isFav) { //是否关注了weng (是1， 否0)
        final LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(DensityUtil.dip2px(25), DensityUtil.dip2px(25));
        params.setMargins(DensityUtil.dip2px(FavLayoutParameter.getInstance().getmFavMargin()), 0, 0, 0);

        if (isFav == 1) { //关注
            final UserInfo[] favUsers = mItem.weng.getFav_users();
            final CircleImageView userView = new CircleImageView(context, null);
            userView.setBorderColor(context.getResources().getColor(R.color.base_orange));
            userView.setBorderWidth(DensityUtil.dip2px(1));
            userView.setLayoutParams(params);

            // Inserted at index 0 so the login user leads, matching favUsersAfterAdd[0] below.
            mFavUsersLayout.addView(userView, 0);

            userView.setVisibility(View.VISIBLE);
            imageLoader.displayImage(WengApplication.getInstance().LOGIN_USER_INFO.mUlogo, userView, WengApplication.getInstance().avatarImageOptions);

            // Example with mFavNum 10: 8 likers meant 9 children, and after the insert there are
            // 10, equal to mFavNum, so the last child (the "more" view) shows because likers now
            // fill the 9 slots. With 9 likers there are 11 children, and the avatar pushed to
            // index 9 is set GONE.
            if (mFavUsersLayout.getChildCount() == FavLayoutParameter.getInstance().getmFavNum()) {
                mFavUsersLayout.getChildAt(mFavUsersLayout.getChildCount() - 1).setVisibility(View.VISIBLE);
            } else if (mFavUsersLayout.getChildCount() > FavLayoutParameter.getInstance().getmFavNum()) {
                if (mFavUsersLayout.getChildAt(FavLayoutParameter.getInstance().getmFavNum() - 1) != null) {
                    mFavUsersLayout.getChildAt(FavLayoutParameter.getInstance().getmFavNum() - 1).setVisibility(
                            View.GONE);
                }
            }

            // Shifts the array one place right behind a UserInfo built from the login user, so a
            // later setFavUsers rebuild keeps the new liker. Long.parseLong throws if the login
            // uid isn't numeric.
            final UserInfo[] favUsersAfterAdd = new UserInfo[favUsers.length + 1];
            final UserInfo userInfo = new UserInfo();
            userInfo.setUid(Long.parseLong(WengApplication.getInstance().LOGIN_USER_INFO.mUid));
            userInfo.setUname(WengApplication.getInstance().LOGIN_USER_INFO.mUname);
            userInfo.setUlogo(WengApplication.getInstance().LOGIN_USER_INFO.mUlogo);
            userInfo.setUgender(WengApplication.getInstance().LOGIN_USER_INFO.mUgender);

            favUsersAfterAdd[0] = userInfo;

            for (int i = 1; i < favUsersAfterAdd.length; i++) {
                favUsersAfterAdd[i] = favUsers[i - 1];
            }
            mItem.weng.setFav_users(favUsersAfterAdd);
        } else {
            final UserInfo[] favUsers = mItem.weng.getFav_users();
            for (int i = 0; i < favUsers.length; i++) {

                // Compares the login uid string with each liker's uid as text; only the first
                // match is removed because of the break.
                if (WengApplication.getInstance().LOGIN_USER_INFO.mUid.equals("" + favUsers[i].getUid())) {
                    // Removing child i is correct only while child order matches fav_users order,
                    // which setFavUsers and the insert above keep.
                    mFavUsersLayout.removeView(mFavUsersLayout.getChildAt(i));

                    // Example: 5 likers with the match at i = 2 give a 4-element array, with
                    // indices 0 and 1 copied as they were, then old 3 and 4 moved into 2 and 3.
                    final UserInfo[] favUserRemove = new UserInfo[favUsers.length - 1];
                    System.arraycopy(favUsers, 0, favUserRemove, 0, i);
                    System.arraycopy(favUsers, i + 1, favUserRemove, i, favUserRemove.length - i);
                    mItem.weng.setFav_users(favUserRemove);
                    break;
                }
            }

            // After a removal with fewer children than mFavNum, the avatars no longer fill the
            // slots, so the last child (the "more" view) goes invisible. Otherwise the avatar that
            // shifted into index mFavNum - 2, the last visible slot, is shown. This step runs even
            // when the login user was not found in the list. A row bound before it had a width
            // holds no avatars (setFavUsers): nothing to show or hide.
            if (mFavUsersLayout.getChildCount() > 0) {
                if (mFavUsersLayout.getChildCount() < FavLayoutParameter.getInstance().getmFavNum()) {
                    mFavUsersLayout.getChildAt(mFavUsersLayout.getChildCount() - 1).setVisibility(View.INVISIBLE);
                } else {
                    mFavUsersLayout.getChildAt(
                            FavLayoutParameter.getInstance().getmFavNum() - 2).setVisibility(View.VISIBLE);
                }
            }
        }

        mFavUsersLayout.invalidate();
    }

    /**
     * Collect counterpart of switchFavorite, without a like icon; an ar other than "on" turns it
     * off.
     */
    private void switchCollect(String ar, int num) {
        if ("on".equals(ar)) {
            mIsCol = 1;
            mWengPropertyCollectNumTextView.setTextColor(Color.parseColor("#ff8c00"));
            mWengPropertyCollectNumTextView.setText(setNum(num));
            Drawable collectDrawable = context.getResources().getDrawable(R.drawable.icon_star_14);
            mWengPropertyCollectNumTextView.setCompoundDrawablesWithIntrinsicBounds(collectDrawable, null, null, null);
        } else {
            mIsCol = 0;
            mWengPropertyCollectNumTextView.setTextColor(Color.parseColor("#929292"));
            mWengPropertyCollectNumTextView.setText(setNum(num));
            Drawable collectDrawable = context.getResources().getDrawable(R.drawable.icon_star_gray14);
            mWengPropertyCollectNumTextView.setCompoundDrawablesWithIntrinsicBounds(collectDrawable, null, null, null);
        }
    }

    /**
     * Single entry for like and collect changes, reached from onClick and from tHandler. A Bundle
     * without num gives 0 from getInt; a type other than fav or col changes nothing.
     */
    public void onCallbacked(Bundle bundle) {
        final String type = bundle.getString("type"); //type : fav col
        final int num = bundle.getInt("num");
        final String ar = bundle.getString("ar"); //ar : on off

        if ("fav".equals(type)) { //关注
            switchFavorite(ar, num);
            // Count and flag are written into the model so a later reloadData of this item shows
            // the toggled state.
            mItem.weng.setFav_num(num);
            mItem.weng.setIs_fav(mIsFav);
            addFavView(mIsFav);
        }

        if ("col".equals(type)) { //收藏
            switchCollect(ar, num);
            // Collect changes only the count text and icon; no avatar list is kept for collectors.
            mItem.weng.setCol_num(num);
            mItem.weng.setIs_col(mIsCol);
        }
    }


}
