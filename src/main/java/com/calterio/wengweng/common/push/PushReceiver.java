/*
 * Receives push-service broadcasts and turns them into app actions. Message broadcasts are parsed
 * into display text and a command string. The command picks a target screen, and a notification is
 * posted that opens that screen when tapped. Bind responses carry ids: on success they are saved
 * through PushUtils and sent to the server by UpdatePushTokenAPI, while failures surface as
 * BindFailException and are only logged. The context from onReceive is kept in a field because
 * dealPushMessage needs it, so it must be set before that call.
 */
package com.calterio.wengweng.common.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.fo.export.foConst;
import com.fo.export.util.DLog;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.Html5Activity;
import com.calterio.wengweng.activity.MainActivity;
import com.calterio.wengweng.activity.SmsActivity;
import com.calterio.wengweng.activity.UserProfileActivity;
import com.calterio.wengweng.activity.WengDetailActivity;
import com.calterio.wengweng.api.UpdatePushTokenAPI;
import com.calterio.wengweng.base.FragmentNameList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    /**
     * TAG to Log
     */
	public static final String TAG = "wenhao";

    public static final String PUSH_NOTIFICATION_INDEX = "push_notification_index";
    public static final String PUSH_SETTING_UPDATE = "push_setting_update";
    /**
     * Set at the start of each onReceive and read by dealPushMessage to build intents and post the
     * notification.
     */
    private Context mContext;
    /**
     * @param context
     *            Context
     * @param intent
     *            接收的intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	mContext = context;
        DLog.d(TAG, "Receive intent: \r\n" + intent);

        // Dispatch is by action string: click broadcasts fall through with no work, and any other
        // action is ignored.
        if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
        	String message = intent.getExtras().getString("message_string");
        	String extraMessage = intent.getExtras().getString("extra_extra_custom_content");
        	dealPushMessage(message,extraMessage);
        	
        } else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
        	// 处理绑定等方法的返回数据
            // 方法名
            final String method = intent.getStringExtra("method");
            // 方法返回错误码
            final int errorCode = intent.getIntExtra("error_msg", 0);
            // 返回内容
            String content = "";
            
            // getByteArrayExtra gives null when the extra is absent, so new String throws and the
            // broadcast is dropped unhandled.
            try {
                content = new String(intent.getByteArrayExtra("content"));
            } catch (NullPointerException e) {
                return;
            }

            // A failed bind is only printed; nothing here retries the bind.
            try {
				dealBindResponse(method,errorCode,content);
			} catch (BindFailException e) {
				e.printStackTrace();
			}
            

        } else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
            // 通知栏点击无需处理
        }
    }
    
    

	/**
	 * Only the bind method is handled and other methods return silently; on success the
	 * response_params object supplies the app, channel and user ids.
	 */
	private void dealBindResponse(String method,int errorCode,String content) throws BindFailException{
		
		if("method_bind".equals(method)){
			if (errorCode != 0){
				DLog.d(TAG, "errorCode: " +errorCode);
				throw new BindFailException(method,errorCode,content);
			}
			else{
				String appid = "";
				String channelid = "";
				String userid = "";
				// If the JSON is malformed or a key is missing, the exception is swallowed,
				// SavePushConfig is skipped, and any id not yet read stays empty.
				try {
					JSONObject jsonContent = new JSONObject(content);
		        	JSONObject params = jsonContent.getJSONObject("response_params");
		        	appid = params.getString("appid");
		        	channelid = params.getString("channel_id");
		        	userid = params.getString("user_id");
		        	
		        	PushUtils.SavePushConfig(appid, channelid, userid);
				} catch (JSONException e) {
				}
				
				// An empty user id means parsing failed, so the server token update is skipped.
				if(!TextUtils.isEmpty(userid)){
					UpdatePushTokenAPI updateAPI = new UpdatePushTokenAPI(userid,channelid);
					updateAPI.request();
				}
				DLog.d(TAG, "update channel token-----!");
			}
		}
		
	}
    
    
	/**
	 * Parses the message JSON into display text and a target identity, then builds the matching
	 * intent and posts a notification; any exception along the way drops the message without a
	 * notification.
	 */
	private void dealPushMessage(String message,String extraMsg){
		DLog.e(TAG, "--dealPushMessage begin message="+message);
    	Intent intent;
    	String content;
		try {
    		JSONObject json = new JSONObject(message);
    		String title = json.optString("title");
    		String msg = json.optString("msg");
    		String description = json.optString("description");
    		String identity = "";
    		String uniqid = "";
    		String touname="";
    		String c = json.optString("c");
    		String command = json.optString("command");
    		// Falls back to msg when title is empty or the literal text null; content becomes both
    		// the notification text and its tag.
    		if(TextUtils.isEmpty(title) || "null".equals(title)){
    			content = msg;
    		}else{
    			content = title;
    		}
    		
    		// The c field takes precedence over command. Example: c = "p:wfp,topic=42" gives
    		// identity "wfp" and uniqid "42", because substring(6) skips the five letters of topic
    		// plus one separator. A c that starts with http is itself used as the URL.
    		if(!TextUtils.isEmpty(c)){
    			command = c;
	    		if(command.startsWith("http")){
	    			identity = "http";
	    		}
	    		if(command.startsWith("p:")){
	    			String[] array = command.split(",");
	    			identity = array[0].substring(2);
	    			if(array.length>1 && array[1].startsWith("topic")){
	    				uniqid = array[1].substring(6);
	    			}
	    		}
    		}else{
	    		// Comma-separated form: field 0 must be numeric, field 2 is the identity, and
	    		// fields 3 and 4 are optional. Example: "1,x,nmd,77,abc" gives identity nmd,
	    		// uniqid 77 and touname abc. Fewer than three fields throws and is caught below.
	    		String[] array = command.split(",");
	    		// 类型字段必须是数字，否则放弃该消息
	    		Integer.valueOf(array[0]);
	    		identity = array[2];
	    		
				if(array.length>3)
					uniqid = array[3];
				if(array.length>4)
					touname = array[4];
    		}
			
			if("wnw".equals(identity)){
				// Action-only intent with no component, resolved to whatever activity declares
				// this action. Long.valueOf throws on an empty or non-numeric uniqid, which
				// cancels the notification.
				intent=new Intent("com.calterio.wengweng.action.wnw");
				Bundle bundle = new Bundle();
				bundle.putLong("key_intent_wengid", Long.valueOf(uniqid));
				bundle.putInt("key_intent_lanuch_mode", WengDetailActivity.LANUCH_MODE_WENGID);
				intent.putExtras(bundle);
			}else if("mhe".equals(identity)) {
				intent = new Intent(mContext, MainActivity.class);
				intent.putExtra("current_item", FragmentNameList.MESSAGE_STATUS);
			}else if("wfp".equals(identity)) {
				intent = new Intent(mContext, UserProfileActivity.class);
				intent.putExtra("user_profile_param", uniqid);
			}else if("nmd".equals(identity)) {
				intent = new Intent(mContext, SmsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("touid", uniqid);
				bundle.putString("touname", touname);
				intent.putExtras(bundle);
			}else if("whl".equals(identity)) {
				intent = new Intent(mContext, MainActivity.class);
				intent.putExtra("current_item", FragmentNameList.WORLD_STATUS);
			}else if("http".equals(identity)) {
				intent = new Intent(mContext, Html5Activity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", content);
				bundle.putString("url", command);
				bundle.putBoolean("ishare", false);
				bundle.putString("wengtitle", content);
				bundle.putString("des", description);
				bundle.putString("imageurl",null);
				intent.putExtras(bundle);
			}
			
			else if("w5tws".equals(identity)){
				// Topic page URL built from uniqid, the logged-in user's id and the app version
				// name.
				String topic_url = "https://m.travel.example/ww5/topicweng.php?topic="+uniqid+"&uid="+WengApplication.getInstance().LOGIN_USER_INFO.mUid+"&client=21&version="
                        + foConst.VERSION_NAME;
		      intent = new Intent(mContext, Html5Activity.class);
				Bundle bundle = new Bundle();

				bundle.putString("title", "活动详情");
				bundle.putString("url", topic_url);
                bundle.putBoolean("ishare", false);
                bundle.putString("wengtitle", content);
                bundle.putString("des", null);
                bundle.putString("imageurl",null);
                intent.putExtras(bundle);
			}else
				return;
			
    	} catch (Exception e) {  		
    		e.printStackTrace();
    		return;
    	} 

		// The truncated timestamp serves as both the PendingIntent request code and the
		// notification id, so under FLAG_UPDATE_CURRENT each push keeps its own extras instead of
		// overwriting an earlier one.
		int id = (int) System.currentTimeMillis();
    	PendingIntent pIntent = PendingIntent.getActivity(mContext, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
		// extraMsg is shown as the content info, and the notification dismisses itself when
		// tapped.
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(mContext)
		        .setSmallIcon(R.drawable.logo)
		        .setContentTitle("嗡嗡")
		        .setContentText(content)
		        .setAutoCancel(true)
		        .setWhen(System.currentTimeMillis())
		        .setContentInfo(extraMsg);
		mBuilder.setContentIntent(pIntent);
		NotificationManager mNotificationManager =
			    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tag plus id identifies the notification, so two pushes with the same text still appear
		// separately.
		mNotificationManager.notify(content, id, mBuilder.build());
    }
}
