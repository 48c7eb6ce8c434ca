/*
 * Builds the send request for one private message, text or image, and parses the server's reply
 * into an SmsItem. The caller sets parameters with setRequestParams and the timestamp with
 * setSystemTime, then calls doMakeRefreshTask; doParseJson stores the reply item in mItem, and
 * doClearData resets recipient, text and reply item between sends.
 */
package com.calterio.wengweng.model.message;

import android.text.TextUtils;

import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.model.Model;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSMSModel extends Model {
	
	public static final String CATEGORY_SMS = "send_sms";
	public static final String CATEGORY_IMG = "send_img";
	private String mToUid;
	private String mContent;
	private boolean mIsOriginal;
	private boolean mIsPush;
	private int mCount;
	private String mImagePath;
	
	public SMSListModel.SmsItem mItem;
	private String systemTime;
	
	public void setRequestParams(String toUid, String content,boolean isOriginal,String imagePath, boolean isPush, int count){
		mToUid = toUid;
		mContent = content;
		mIsOriginal = isOriginal;
		mImagePath = imagePath;
		mIsPush = isPush;
		mCount = count;
	}
	
	/**
	 * A non-empty image path selects send_img, else send_sms; the result feeds both the t
	 * parameter and the task identify.
	 */
	public String getRequestCategory() {
		if (!TextUtils.isEmpty(mImagePath)) {
			return CATEGORY_IMG;
		} else {
			return CATEGORY_SMS;
		}
		
	}
	
	
	
	public HttpDataTask doMakeRefreshTask() {
		HttpDataTask task = null;
		// Returns null with no recipient, e.g. after doClearData until setRequestParams runs
		// again.
		if (!TextUtils.isEmpty(mToUid)) {
			task = new HttpDataTask();
			task.requestType = 0;
			task.params = new HashMap<String, String>();
			
			task.params.put("t", getRequestCategory());
			task.httpMethod = 2;
			
			task.requestUrl = "https://m.travelnotes.example/ww5/post.php";
			task.params.put("touid", mToUid);
			task.params.put("content", mContent);
			// Empty unless setSystemTime was called before this.
			task.params.put("systemTime", getSystemTime());
			task.identify = getRequestCategory();
			
			// original and count go only with an image, and count only when push is set.
			if (!TextUtils.isEmpty(mImagePath)) {
				HttpDataTask.UploadFile uploadFile = new HttpDataTask.UploadFile();
				uploadFile.fileName = "imagefile";
				uploadFile.filePath = mImagePath;
				
				task.addUploadFile(uploadFile);
				
				task.params.put("original", mIsOriginal?"1":"0");
				
				if (mIsPush) {
					task.params.put("count", ""+mCount);
				}
			}
		}
		return task;
	}
	
	public String getSystemTime(){
		return systemTime;
	}
	
	public void setSystemTime(){
		// Milliseconds since the epoch as a decimal string.
		systemTime = "" + new Date().getTime();
	}
	
	public void doClearData(){
		// Image path, flags, count and timestamp survive this reset.
		mToUid = null;
		mContent = null;
		mItem = null;
	}
	
	public boolean doParseJson(HttpDataTask task, JSONObject jsonObject)
			throws JSONException {
		JSONObject dataObj = jsonObject.optJSONObject("data");
		// A reply without a data object leaves mItem as it was, and true is returned either way.
		if (dataObj != null) {
			mItem = new SMSListModel.SmsItem();
			mItem.parseJson(dataObj);
		}
		
		return true;
	}
	
	public String getImgPath(){
		return mImagePath;
	}
	
	public void setImgPath(String imgPath){
		mImagePath = imgPath;
	}
	
	private SMSListModel.SmsItem mSmsItem;
	public void setSmsItem(SMSListModel.SmsItem item){
		mSmsItem = item;
	}
	
	public SMSListModel.SmsItem getSmsItem(){
		return mSmsItem;
	}
}
