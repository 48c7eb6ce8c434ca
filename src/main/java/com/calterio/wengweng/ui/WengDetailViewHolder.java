/*
 * Binds one reply in a broadcast's detail list: avatar, name, spannable content and time, each
 * cleared when its value is missing so a reused row shows nothing stale. reloadData also stores
 * the broadcast id, the replied user's name and id, and the id whose profile the avatar opens.
 * onClick reads these fields, so a tap acts on the reply bound last. Avatar taps open the user
 * profile, and clicks from a view with the content-layout id open the evaluation screen.
 */
package com.calterio.wengweng.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fo.export.listitemview.ListItemViewHolder;
import com.fo.export.model.ModelItem;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.UserProfileActivity;
import com.calterio.wengweng.activity.WengEvaluationActivity;
import com.calterio.wengweng.expression.TextSpannableHelper;
import com.calterio.wengweng.model.weng.Reply;
import com.calterio.wengweng.model.weng.WengDetailListModel;
import com.calterio.wengweng.widget.CircleImageView;
import com.calterio.wengweng.widget.TextViewFixTouchConsume;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WengDetailViewHolder extends ListItemViewHolder implements View.OnClickListener{
	
	private CircleImageView ivIcon;
	private TextView tvTitle;
	private TextView tvContent;
	private TextView tvTime;
	
	//广播节目id
	private String mWengid;
	//回复对象的名字
	private String mToUname;
	//回复对象的id
	private String mToUid;
	//点击头像时进入主页的用户id
	private String mNowUid;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public int getResId() {
		return R.layout.weng_detail_list_view;
	}

	@Override
	public void init(View view) {
		ivIcon = (CircleImageView)view.findViewById(R.id.msg_item_icon);
		ivIcon.setOnClickListener(this);
		tvTitle = (TextView)view.findViewById(R.id.msg_item_title);
		// The layout's content view must be a TextViewFixTouchConsume, and its
		// LocalLinkMovementMethod is installed so spans in the content can react to touches.
		tvContent = (TextViewFixTouchConsume)view.findViewById(R.id.msg_item_content);
		tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		tvTime = (TextView)view.findViewById(R.id.msg_item_time);
	}

	@Override
	protected void reloadData(ModelItem modelItem) {
		// A null item or null reply returns without touching the views or the stored ids.
		WengDetailListModel.WengDetailListModelItem item = (WengDetailListModel.WengDetailListModelItem)modelItem;
		if (item != null) {
			Reply reply = item.reply;
			if (reply != null) {
				if (!TextUtils.isEmpty(reply.getContent())) {
					// Content goes through TextSpannableHelper; empty content or time is set to ""
					// to clear the previous bind.
					tvContent.setText(new TextSpannableHelper(context, reply.getContent(), 0).getSpannable());
				}else {
					tvContent.setText("");
				}
				if (!TextUtils.isEmpty(reply.getCtime())) {
					tvTime.setText(reply.getCtime());
				}else {
					tvTime.setText("");
				}
				//广播节目id
				mWengid = reply.getWengid()+"";
				// Without userinfo the title and the icon are cleared and the user ids are the
				// reply's own, so the row keeps nothing of the previously bound reply.
				if (reply.getUserinfo() != null) {
					//回复对象的名字
					mToUname = reply.getUserinfo().getUname();
					//回复对象的id
					mToUid = reply.getUserinfo().getUid() + "";
					// Both ids come from the user info's uid, so the avatar tap and a reply target
					// the same user.
					mNowUid = reply.getUserinfo().getUid() + "";
					if (!TextUtils.isEmpty(reply.getUserinfo().getUname())) {
						tvTitle.setText(reply.getUserinfo().getUname());
					}else {
						tvTitle.setText("");
					}
					// With an empty ulogo, the icon is cleared of the row's previous bind.
					if (!TextUtils.isEmpty(reply.getUserinfo().getUlogo())) {
						imageLoader.displayImage(reply.getUserinfo().getUlogo(), ivIcon, WengApplication.getInstance().avatarImageOptions);
					} else {
						imageLoader.displayImage(null, ivIcon);
					}
				} else {
					mToUname = null;
					mToUid = reply.getUid() + "";
					mNowUid = reply.getUid() + "";
					tvTitle.setText("");
					imageLoader.displayImage(null, ivIcon);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; any other id does nothing.
		switch (v.getId()) {
		case R.id.msg_item_icon://头像
			//进入用户的主页界面 mNowUid
			UserProfileActivity.launch(context, mNowUid);
			break;
		case R.id.msg_item_content_layout://整个回复内容item的点击事件
			//进入评论解答的界面：
			WengEvaluationActivity.launch((Activity)context, mWengid, mToUname, mToUid);
			break;
		}
	}
}
