/*
 * Binds one chat message to a row with mirrored left and right slots for text and pictures, plus
 * an avatar, a time divider, and send-progress and send-failure markers. reloadData casts the item
 * and decides whether the logged-in user sent it. It then resizes both picture slots, and
 * setViewData shows the time, shows the avatar only for the other side, and shows either a picture
 * or a text slot with matching send-state markers. The bound item is kept in a field that the
 * picture and avatar clicks read when tapped, so they act on whichever item was bound last. A long
 * press on a text slot opens a small undimmed dialog near the text; tapping it copies the text to
 * the clipboard.
 */
package com.calterio.wengweng.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fo.export.foConst;
import com.fo.export.listitemview.ListItemViewHolder;
import com.fo.export.model.ModelItem;
import com.fo.export.util.DensityUtil;
import com.fo.export.util.ImageUtils;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.SmsImageActivity;
import com.calterio.wengweng.activity.UserProfileActivity;
import com.calterio.wengweng.expression.TextSpannableHelper;
import com.calterio.wengweng.model.message.SMSListModel;
import com.calterio.wengweng.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Acts as the click listener for both picture slots and the long-click listener for both text
 * slots.
 */
public class SmsListItemViewHolder extends ListItemViewHolder implements View.OnClickListener, View.OnLongClickListener{
	
	private TextView tvDisplayTime;
    private RelativeLayout rlDisplayTime;
    private CircleImageView ivHead;
    private ImageView ivOtherPic;
    private ImageView ivMinePic;
    private TextView tvOtherText;
    private TextView tvMineText;

	private ProgressBar proSendPic;
	private ProgressBar proSendText;
	
	private TextView tvSendTextFail;
	private TextView tvSendPicFail;
	
	/**
	 * Send states as returned by item.getSendState(); setSmsState treats any other value the same
	 * as SENDSUCCESS.
	 */
	private static final int SENDFAIL = -1;
	private static final int SENDSTART = 0;
	private static final int SENDSUCCESS = 1;
	
	private int sendState = SENDSUCCESS;
	
	private int copyX = 0;
	
    private SMSListModel.SmsItem item;
    
    protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public int getResId() {
		return R.layout.list_item_sms_detail;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void init(View view) {
		tvDisplayTime = (TextView)view.findViewById(R.id.display_time);
        rlDisplayTime = (RelativeLayout)view.findViewById(R.id.sms_time_divider);
        ivHead = (CircleImageView)view.findViewById(R.id.msg_head);
        ivOtherPic = (ImageView)view.findViewById(R.id.msg_other_pic);
        ivMinePic = (ImageView)view.findViewById(R.id.msg_mine_pic);
        tvOtherText = (TextView)view.findViewById(R.id.msg_other_text);
        tvMineText = (TextView)view.findViewById(R.id.msg_mine_text);
        
        // Only the two text slots get long-press copy; the picture slots get their click listener
        // when a picture is bound.
        tvOtherText.setOnLongClickListener(this);
        tvMineText.setOnLongClickListener(this);
        
        // The progress bars and failure labels start hidden and are shown only by setSmsState.
        proSendPic = (ProgressBar)view.findViewById(R.id.pro_mine_pic);
        proSendText = (ProgressBar)view.findViewById(R.id.pro_mine_text);
        proSendPic.setVisibility(View.GONE);
        proSendText.setVisibility(View.GONE);
        
        tvSendPicFail = (TextView)view.findViewById(R.id.tv_mine_pic);
        tvSendTextFail = (TextView)view.findViewById(R.id.tv_mine_text);
		tvSendPicFail.setVisibility(View.GONE);
		tvSendTextFail.setVisibility(View.GONE);
	}

	@Override
	protected void reloadData(ModelItem modelItem) {
		// The cast requires every bound item to be an SMSListModel.SmsItem. A null item returns
		// without touching the views, so the row keeps whatever it showed before.
		item = (SMSListModel.SmsItem)modelItem;
		if (item != null) {
			// A message counts as mine when its sender id equals the logged-in user's id; this
			// picks the right-hand slots and hides the avatar.
			boolean isMine;
			//判断是否自己发的
			if (item.mFromUid.equals(WengApplication.getInstance().LOGIN_USER_INFO.mUid)) {
				isMine = true;
			}else {
				isMine = false;
			}
			//不管是不是自己发的，图片都要重新适配高度
			setPicHeight();
			//设置显示内容
			setViewData(isMine);
		}
	}

	private void setPicHeight() {
		// Fixes both picture slots at 300 px wide and scales the height by the mH/mW ratio with
		// integer math, e.g. mH 400 and mW 600 give 400*300/600 = 200. Items with an empty mW
		// leave the slots at whatever size they already had.
		if (!TextUtils.isEmpty(item.mW)) {
			ViewGroup.LayoutParams iv = ivOtherPic.getLayoutParams();
			iv.width = 300;
			iv.height = Integer.parseInt(item.mH) * 300 / Integer.parseInt(item.mW);
			ivOtherPic.setLayoutParams(iv);
			
			ViewGroup.LayoutParams ivMine = ivMinePic.getLayoutParams();
			ivMine.width = 300;
			ivMine.height = Integer.parseInt(item.mH) * 300 / Integer.parseInt(item.mW);
			ivMinePic.setLayoutParams(ivMine);
		}
	}
	
	//判断是否是自己发的，是的话不显示头像，不是的话显示头像
	private void setViewData(boolean isMine) {
		setDisplayTime(item.isDisplayTime, item.mDisplayCtime);
		setViewHead(isMine,item.mFromUlogo);
		//区分图片消息和文字消息，并显示发送状态：发送中显示进度，失败显示失败提示
		if (item.mFlag != 0) {
			// A nonzero mFlag marks a picture message, so both text slots are hidden; mFlag 0 is
			// text and hides both picture slots instead.
			tvMineText.setVisibility(View.GONE);
			tvOtherText.setVisibility(View.GONE);
			
			setViewPic(isMine);
			setSmsState(item.getSendState(),true);
		}else {
			ivMinePic.setVisibility(View.GONE);
			ivOtherPic.setVisibility(View.GONE);
			
			setViewText(isMine, item.mContent);
			setSmsState(item.getSendState(),false);
		}
	}
	
	/**
	 * Shows at most one indicator: the progress bar or failure label on the picture side when pic
	 * is true, on the text side otherwise. Every case sets all four views, so nothing from an
	 * earlier bind of this holder stays visible; SENDSUCCESS and unknown states hide all four.
	 */
	private void setSmsState(int sendState,boolean pic) {
		if (pic) {
			switch (sendState) {
			case SENDFAIL:
				proSendPic.setVisibility(View.GONE);
				proSendText.setVisibility(View.GONE);
				
				tvSendPicFail.setVisibility(View.VISIBLE);
				tvSendTextFail.setVisibility(View.GONE);
				break;
			case SENDSTART:
				proSendPic.setVisibility(View.VISIBLE);
				proSendText.setVisibility(View.GONE);
				
				tvSendPicFail.setVisibility(View.GONE);
				tvSendTextFail.setVisibility(View.GONE);
				break;
			case SENDSUCCESS:
				proSendPic.setVisibility(View.GONE);
				proSendText.setVisibility(View.GONE);
				
				tvSendPicFail.setVisibility(View.GONE);
				tvSendTextFail.setVisibility(View.GONE);
				break;
			default:
				proSendPic.setVisibility(View.GONE);
				proSendText.setVisibility(View.GONE);
				
				tvSendPicFail.setVisibility(View.GONE);
				tvSendTextFail.setVisibility(View.GONE);
				break;
			}			
		}else {
			switch (sendState) {
			case SENDFAIL:
				proSendPic.setVisibility(View.GONE);
				proSendText.setVisibility(View.GONE);
				
				tvSendPicFail.setVisibility(View.GONE);
				tvSendTextFail.setVisibility(View.VISIBLE);
				break;
			case SENDSTART:
				proSendPic.setVisibility(View.GONE);
				proSendText.setVisibility(View.VISIBLE);
				
				tvSendPicFail.setVisibility(View.GONE);
				tvSendTextFail.setVisibility(View.GONE);
				break;
			case SENDSUCCESS:
				proSendPic.setVisibility(View.GONE);
				proSendText.setVisibility(View.GONE);
				
				tvSendPicFail.setVisibility(View.GONE);
				tvSendTextFail.setVisibility(View.GONE);
				break;
			default:
				proSendPic.setVisibility(View.GONE);
				proSendText.setVisibility(View.GONE);
				
				tvSendPicFail.setVisibility(View.GONE);
				tvSendTextFail.setVisibility(View.GONE);
				break;
			}			
		}
	}

	private void setDisplayTime(boolean isDisplayTime, String mDisplayCtime) {
		// The divider is hidden unless the item asks for it, and its text is only set when it is
		// shown.
		if (!isDisplayTime) {
            rlDisplayTime.setVisibility(View.GONE);
        }else{
            rlDisplayTime.setVisibility(View.VISIBLE);
            tvDisplayTime.setText(mDisplayCtime);
        }
	}
	
	private void setViewHead(boolean isMine,String url) {
		if (!isMine) {//对方的
			ivHead.setVisibility(View.VISIBLE);
			// An empty logo still calls displayImage with null, so the avatar doesn't keep the
			// image from the previous bind.
			if (!TextUtils.isEmpty(url)) {
				imageLoader.displayImage(url, ivHead, WengApplication.getInstance().avatarImageOptions);
			} else {
				imageLoader.displayImage(null, ivHead);
			}
			
			// A new listener is set on every bind; it reads the item field when tapped, so it
			// opens the profile of the sender currently shown.
			ivHead.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserProfileActivity.launch(context, item.mFromUid);
				}
			});
		}else {//自己的
			ivHead.setVisibility(View.GONE);
		}
	}

	private void setViewPic(boolean isMine) {
		if (isMine) {
			ivMinePic.setVisibility(View.VISIBLE);
			ivOtherPic.setVisibility(View.GONE);
			
			ivMinePic.setOnClickListener(this);
			
			// A non-null mW75 means a remote copy exists and is loaded through the image loader.
			// Otherwise my local picture is decoded synchronously by ImageUtils, while the other
			// side's local path still goes through the image loader.
			if (item.mW75 != null) {
				imageLoader.displayImage(item.mW75, ivMinePic, WengApplication.getInstance().wengImageOptions);
			}else {
				//本地
				Bitmap bitmap = ImageUtils.decodeRoundAdjustPhotoFile(item.mLocalImage, 640);
				ivMinePic.setImageBitmap(bitmap);
			}
		}else {
			ivMinePic.setVisibility(View.GONE);
			ivOtherPic.setVisibility(View.VISIBLE);
			
			ivOtherPic.setOnClickListener(this);

			if (item.mW75 != null) {
				imageLoader.displayImage(item.mW75, ivOtherPic, WengApplication.getInstance().wengImageOptions);
			}else {
				//本地
				imageLoader.displayImage(item.mLocalImage, ivOtherPic, WengApplication.getInstance().wengImageOptions);
			}
		}
	}
	
	/**
	 * Decodes a file path into a Bitmap on the calling thread, returning null when the file cannot
	 * be opened and otherwise whatever BitmapFactory.decodeStream yields.
	 */
	public static Bitmap getLoacalBitmap(String url) {
         Bitmap bitmap = null;
         try {
              FileInputStream fis = new FileInputStream(url);
              bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片        

              return bitmap;
         } catch (FileNotFoundException e) {
              e.printStackTrace();
              return null;
         }
	}
	
	private void setViewText(boolean isMine, String mContent) {
		// Both sides render the content through TextSpannableHelper into the visible slot and hide
		// the opposite one.
		if (isMine) {			
			tvMineText.setVisibility(View.VISIBLE);
			tvOtherText.setVisibility(View.GONE);
			tvMineText.setText(new TextSpannableHelper(context, item.mContent, 0).getSpannable());
		}else {
			tvOtherText.setVisibility(View.VISIBLE);
			tvMineText.setVisibility(View.GONE);
			tvOtherText.setText(new TextSpannableHelper(context, item.mContent, 0).getSpannable());
		}
	}

	@Override
	public void onClick(View v) {
		// Shared by both picture slots: it opens the viewer with the current item's mW75 and
		// mW640, adding mWorg only when mFlag is 2.
		if (item.mFlag == 2) {
			SmsImageActivity.launch(context,item.mW75,item.mW640,item.mWorg);
		}else {
			SmsImageActivity.launch(context,item.mW75,item.mW640,null);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		//获得view的左上角x,y坐标
		int[] position = new int[2];
		TextView textToCopy = (TextView)v;
		textToCopy.getLocationOnScreen(position);
		// With the dialog centred, window x/y are offsets from the screen centre, so this lines up
		// the dialog's centre with the text's centre. For example, a view at x 100 that is 200
		// wide on a 1080 px screen gives 100 - 540 + 100 = -340. copyY puts the dialog's centre 50
		// px above the text's top.
		int copyX = position[0] - foConst.SCREEN_WIDTH / 2 + v.getWidth() / 2;
		int copyY = position[1] - foConst.SCREEN_HEIGHT / 2 - 50;
		alertToCopy(copyX, copyY, textToCopy.getText().toString());
		// Returning false reports the long press as not consumed.
		return false;
	}
	//复制文字
	@SuppressWarnings("deprecation")
	public void alertToCopy(int copyX, int copyY ,final String copiedText){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		final Dialog dialog = builder.create();
		// show() comes before the window's setContentView because AlertDialog installs its own
		// layout when first shown, which would replace content set earlier.
		dialog.show();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_copy_layout,null);

		dialog.getWindow().setContentView(layout);

		TextView tv = (TextView)layout.findViewById(R.id.dialog_copy_textview);
		tv.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				// 创建普通字符型ClipData
				ClipData clip = ClipData.newPlainText("simple text", copiedText);
				//将ClipData内容放到系统剪贴板里。
				clipboard.setPrimaryClip(clip);
				// The dialog closes right after the text is placed on the clipboard.
				dialog.dismiss();
			}
		});
		
		// Shrinks the window to 50x30 dp at the computed offset with no background dimming.
		// onWindowAttributesChanged applies the edited params, and a touch outside cancels the
		// dialog.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = DensityUtil.dip2px(50);
		params.height = DensityUtil.dip2px(30);
		params.x = copyX;
		params.y = copyY;
		params.dimAmount = 0.0f;
		dialog.onWindowAttributesChanged(params);
		dialog.setCanceledOnTouchOutside(true);
		
	}
}
