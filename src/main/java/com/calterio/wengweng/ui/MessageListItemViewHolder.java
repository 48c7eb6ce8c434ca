/*
 * Binds one message row and handles two interactions on it. reloadData keeps the model item and
 * fills title and content through TextSpannableHelper. It also sets the time, the avatar, an info
 * line and an unread badge capped at "99+". Tapping the avatar inserts a tag into the item's
 * iconurl, resolves an action from it and performs that action. Touching the content area zeroes
 * the item's count and hides the badge. Both handlers read the item kept by the last reloadData,
 * so they rely on a non-null bind having happened.
 */
package com.calterio.wengweng.ui;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fo.export.action.foAction;
import com.fo.export.listitemview.ListItemViewHolder;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.expression.TextSpannableHelper;
import com.calterio.wengweng.model.message.MessageListModel;
import com.calterio.wengweng.widget.CircleImageView;
import com.calterio.wengweng.widget.TextViewFixTouchConsume;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MessageListItemViewHolder extends ListItemViewHolder implements View.OnClickListener ,View.OnTouchListener{

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private CircleImageView ivIcon;

    private TextView tvIconNum;

    private TextView tvTitle;

    private TextViewFixTouchConsume tvContent;

    private TextView tvPosition;

    private TextView tvTime;

    /**
     * Written by reloadData and read and changed by onClick and onTouch.
     */
    private MessageListModel.MessageListModelItem mItem;

    private RelativeLayout mContentView;

    private ImageView ivBigImage;

    @Override
    public int getResId() {
        return R.layout.message_list_view;
    }

    @Override
    public void init(View view) {
        ivIcon = (CircleImageView) view.findViewById(R.id.msg_item_icon);
        ivIcon.setOnClickListener(this);
        tvIconNum = (TextView) view.findViewById(R.id.msg_item_icon_num);
        tvTitle = (TextView) view.findViewById(R.id.msg_item_title);
        tvPosition = (TextView) view.findViewById(R.id.msg_item_position);
        tvContent = (TextViewFixTouchConsume) view.findViewById(R.id.msg_item_content);
        // The movement method is installed once here and kept for every later bind of this holder.
        tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        tvTime = (TextView) view.findViewById(R.id.msg_item_time);
        ivBigImage = (ImageView) view.findViewById(R.id.msg_big_iv);

        mContentView = (RelativeLayout) view.findViewById(R.id.msg_item_content_layout);
        // Touches on the content layout reach onTouch, which clears the unread badge.
        mContentView.setOnTouchListener(this);
    }

    @Override
    protected void reloadData(ModelItem data) {
        mItem = (MessageListModel.MessageListModelItem) data;
        if (mItem != null) {
            if (!TextUtils.isEmpty(mItem.title)) {
                SpannableStringBuilder spannable = new TextSpannableHelper(context, mItem.title, 0).getSpannable();
                tvTitle.setText(spannable);
                // Only a title exactly equal to this literal switches the content view to multiple
                // lines.
                if (mItem.title.equals("系统通知")) {
                    tvContent.setSingleLine(false);
                }
            }
            if (!TextUtils.isEmpty(mItem.content)) {
                SpannableStringBuilder spannable = new TextSpannableHelper(context, mItem.content, 0).getSpannable();
                tvContent.setText(spannable);
            }

            if (!TextUtils.isEmpty(mItem.ctime)) {
                tvTime.setText(mItem.ctime);
            } else {
                tvTime.setText("");
            }

            if (!TextUtils.isEmpty(mItem.icon)) {
                imageLoader.displayImage(mItem.icon, ivIcon, WengApplication.getInstance().avatarImageOptions);
            }
            // INVISIBLE keeps the info line's space in the layout, unlike GONE.
            if (!TextUtils.isEmpty(mItem.info)) {
                tvPosition.setVisibility(View.VISIBLE);
                tvPosition.setText(mItem.info);
            } else {
                tvPosition.setVisibility(View.INVISIBLE);
            }
            
            // A count of 0 or less hides the badge but keeps its space. A count of 7 shows "7",
            // and 150 shows "99+".
            if(mItem.num > 0 ){
                tvIconNum.setVisibility(View.VISIBLE);
                if(mItem.num > 99){
                    tvIconNum.setText("99+");
                }else{
                    tvIconNum.setText(mItem.num+"");
                }
            }else{
                tvIconNum.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.msg_item_icon:
                // An empty iconurl makes the avatar tap do nothing.
                if(!TextUtils.isEmpty(mItem.iconurl)){
                    String iconUrl = addTagToUrl(mItem.iconurl);
                    foAction.ActionObject ao = foAction.getInstance().actionObjectWithUrl(iconUrl);
                    Bundle bundle = new Bundle();
                    // A null action means no action matched the URL, and nothing is performed.
                    if (ao != null) {
                        ao.perform(context, bundle);
                    }
                }
                break;
            default:
                break;
        }
    }
    

    private String addTagToUrl(String url){
        // StringBuffer.insert throws StringIndexOutOfBoundsException when the URL is shorter than
        // 11 characters. A 20-character URL gets "message" after its first 11 characters and
        // becomes 27 characters long.
        StringBuffer buff = new StringBuffer(url);
        buff.insert(11, "message");
        return buff.toString();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(v.getId()){
            case R.id.msg_item_content_layout:
                // Zeroing the model's count keeps the badge hidden when this item is bound again.
                // Any touch event, not only a completed tap, triggers it.
                mItem.num = 0;
                tvIconNum.setVisibility(View.INVISIBLE);
                break;
        }
        // Returning false leaves the touch unconsumed, so the layout's normal touch handling still
        // runs.
        return false;
    }

}
