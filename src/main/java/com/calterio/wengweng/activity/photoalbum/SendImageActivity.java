/*
 * Previews one chosen photo and, on confirm, hands its LocalImageItem to SmsActivity. launch
 * parcels the item together with the caller tag. onCreate chooses the title and button text from
 * the tag, unparcels the item and decodes its file into the preview. The confirm button builds one
 * intent whose action is the tag and both broadcasts it locally and starts an activity with it.
 */
package com.calterio.wengweng.activity.photoalbum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fo.export.util.ImageUtils;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.SmsActivity;
import com.calterio.wengweng.activity.setting.PersonDataActivity;
import com.calterio.wengweng.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class SendImageActivity extends BaseActivity implements View.OnClickListener {
	private String mTag;
	private LocalImageItem mLocalImageItem;
	private ImageView ivLeftCancel;
	private ImageView ivSendPic;
	private TextView tvCenterTitle;
	private TextView tvRightSend;
	
	
	public static void launch(Context context,LocalImageItem imageItem,String tag){
		Intent intent = new Intent(context,SendImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("image", imageItem);
		bundle.putString("activity_tag", tag);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_image);
		mTag = getIntent().getStringExtra("activity_tag");
		
		ivLeftCancel = (ImageView)findViewById(R.id.topbar_leftbutton_image);
		ivLeftCancel.setImageResource(R.drawable.btn_back_selector);
		ivLeftCancel.setOnClickListener(this);
		
		tvCenterTitle = (TextView)findViewById(R.id.topbar_centertext);
		tvRightSend = (TextView)findViewById(R.id.topbar_rightbutton_text);
		// Only the SmsActivity and PersonDataActivity tags set these texts, and any other tag
		// keeps the layout's texts; a null tag throws at equals.
		if(mTag.equals(SmsActivity.class.getName())){
			tvCenterTitle.setText("照片");
			tvRightSend.setText("发送");
		}else if(mTag.equals(PersonDataActivity.class.getName())){
			tvCenterTitle.setText("更改头像");
			tvRightSend.setText("确认");
		}
		
		tvRightSend.setOnClickListener(this);
		ivSendPic = (ImageView)findViewById(R.id.pic_to_send);
		
		// LocalImageItem.CREATOR rebuilds the item from the parcel that launch wrote.
		mLocalImageItem = getIntent().getExtras().getParcelable("image");
		
		// The file is decoded once here, on the UI thread, and the bitmap is set directly on the
		// preview.
		Bitmap bm = ImageUtils.decodeRoundAdjustPhotoFile(mLocalImageItem.mFilePath, 640);
		ivSendPic.setImageBitmap(bm);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_leftbutton_image:
			finish();
			break;
		case R.id.topbar_rightbutton_text:
			Intent intent = new Intent(this,SmsActivity.class);
			// Using the caller tag as the action lets local receivers registered for it receive
			// the image; the same intent then also opens SmsActivity with the item in its extras.
			intent.setAction(mTag);
			intent.putExtra("image",mLocalImageItem);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(SendImageActivity.class.getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SendImageActivity.class.getName());
		MobclickAgent.onPause(this);
	}
}
