/*
 * Edits the signed-in user's avatar, name, gender and signature, and posts them to the server. The
 * caller passes gender and signature as extras. The name and avatar URL come from the
 * application's login info. A local broadcast delivers a newly picked album image, and its path
 * replaces the avatar. Pressing the done text sends one request, returns gender and signature to
 * the caller and closes the screen; the success callback then writes the server's avatar, name and
 * gender back into the login info and config. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.calterio.wengweng.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fo.export.activity.BaseActivity;
import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.calterio.wengweng.R;
import com.calterio.wengweng.WengApplication;
import com.calterio.wengweng.activity.photoalbum.LocalImageItem;
import com.calterio.wengweng.activity.photoalbum.PhotoAlbumListActivity;
import com.calterio.wengweng.common.LoginUserInfo;
import com.calterio.wengweng.common.authorize.CommonAuth;
import com.calterio.wengweng.model.userinfo.UserInfo;
import com.calterio.wengweng.utils.ConfigUtility;
import com.calterio.wengweng.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class PersonDataActivity extends BaseActivity implements View.OnClickListener, DataObserver.DataRequestObserver {


    /**
     * Used both as the "t" request parameter and as the task identify, so onRequestSuccess can
     * recognise the response to its own upload.
     */
    private static final String UPLOAD_LOGO = "update_logo";

    private ImageView ivLeftBack;
    private TextView tvCenterTitle;
    private TextView tvRightText;

    private CircleImageView ivHead;
    private EditText etName;
    private LinearLayout llHead;
    private EditText etSign;
    private TextView tvGender;
    private LinearLayout llGender;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Gender is kept as a string: "1" for male, "0" for female, or "-1" when the launch intent
     * carried no gender.
     */
    private String mGender;
    private String mSign;
    /**
     * Starts as the remote avatar URL from login info and becomes a local file path once an album
     * image is broadcast; upLoadPersonData attaches it as a file only in the second case.
     */
    private String mLogo;

    public static void launch(Activity activity, int gender, String sign) {
        Intent intent = new Intent(activity, PersonDataActivity.class);
        intent.putExtra("gender", gender);
        intent.putExtra("sign", sign);
        // Request code 1010 lets the caller's onActivityResult recognise the gender and signature
        // returned by the done button.
        activity.startActivityForResult(intent,1010);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_data);
        // A missing extra yields -1, stored as "-1"; Integer.parseInt later turns it back into -1
        // for the result intent.
        mGender = getIntent().getIntExtra("gender", -1) + "";
        mSign = getIntent().getStringExtra("sign");
        // The filter action is this class's name, the same string handed to the album screen in
        // onClick, so only broadcasts tagged with it update the avatar.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter(PersonDataActivity.class.getName()));
        initView();
    }


    private void initView() {
        ivLeftBack = (ImageView) findViewById(R.id.topbar_leftbutton_image);
        ivLeftBack.setImageResource(R.drawable.btn_back_selector);
        ivLeftBack.setOnClickListener(this);

        tvCenterTitle = (TextView) findViewById(R.id.topbar_centertext);
        tvCenterTitle.setText("个人资料");

        tvRightText = (TextView) findViewById(R.id.topbar_rightbutton_text);
        tvRightText.setText("完成");
        tvRightText.setOnClickListener(this);

        ivHead = (CircleImageView) findViewById(R.id.data_head_image);

        mLogo = WengApplication.getInstance().LOGIN_USER_INFO.mUlogo;
        if (!TextUtils.isEmpty(mLogo)) {
            imageLoader.displayImage(mLogo, ivHead, WengApplication.getInstance().avatarImageOptions);
        }

        llHead = (LinearLayout) findViewById(R.id.data_head);
        llHead.setOnClickListener(this);

        etName = (EditText) findViewById(R.id.data_name_edit);
        etName.setText(WengApplication.getInstance().LOGIN_USER_INFO.mUname);

        tvGender = (TextView) findViewById(R.id.data_gender_text);
        // Any value other than "1", including the "-1" default, is shown as female.
        tvGender.setText(mGender.equals("1") ? "男" : "女");

        etSign = (EditText) findViewById(R.id.data_sign_edit);
        etSign.setText(mSign);

        llGender = (LinearLayout) findViewById(R.id.data_gender_view);
        llGender.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_leftbutton_image:
                finish();
                break;
            case R.id.topbar_rightbutton_text:

                String name = etName.getText().toString();
                String gender = mGender;
                String sign = etSign.getText().toString();

                // The request is only queued here; the result below is built from the local fields
                // rather than the server reply, and the screen finishes without waiting for it.
                upLoadPersonData(mLogo, name, gender, sign);

                // Example: after choosing male, gender "1" parses to 1 and is returned together
                // with the typed signature.
                setResult(RESULT_OK, new Intent().putExtra("gender", Integer.parseInt(gender)).putExtra("sign", sign));
                finish();
                break;
            case R.id.data_head:
                // Passes this class's name as the tag that the receiver registered in onCreate
                // filters on.
                PhotoAlbumListActivity.launch(this,PersonDataActivity.class.getName());
                break;
            case R.id.data_gender_view:

                chooseGender();
                break;
        }
    }

    /**
     * 上传个人数据
     */
    private void upLoadPersonData(String imagePath, String name, final String gender, String sign) {

        HttpDataTask task = new HttpDataTask();
        task.requestType = 0;
        task.params = new HashMap<String, String>();
        task.params.put("t", UPLOAD_LOGO);
        task.httpMethod = 2;

        task.requestUrl = "https://m.travel.example/ww5/post.php";
        task.identify = UPLOAD_LOGO;
        // A file part is attached only for a local file (not the current logo URL). Otherwise only
        // the text fields are sent.
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).isFile()) {
            HttpDataTask.UploadFile uploadFile = new HttpDataTask.UploadFile();
            uploadFile.fileName = "imagefile";
            uploadFile.filePath = imagePath;
            task.addUploadFile(uploadFile);
        }

        task.params.put("gender", gender);
        task.params.put("name", name);
        task.params.put("intro", sign);

        // Authorisation is applied to the task before it is sent, and the observer is registered
        // under task.index before the provider receives the request, since results are matched to
        // observers by that index.
        CommonAuth.auth(task);
        DataObserver.getInstance().addRequestObserver(this, task.index);
        WengApplication.getInstance().WengHttpProvider.request(task);
    }

    private void chooseGender() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择性别");

        builder.setPositiveButton("男", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mGender = "1";
                tvGender.setText("男");
            }
        });

        builder.setNeutralButton("女", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mGender = "0";
                tvGender.setText("女");
            }
        });
        // Cancel has no listener, so mGender and the label stay unchanged.
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(PersonDataActivity.class.getName())) {
                LocalImageItem localImageItem = intent.getParcelableExtra("image");
                // The picked image's file path becomes mLogo, so the next upload sends it as the
                // "imagefile" part.
                mLogo = localImageItem.mFilePath;
                // The file is decoded at full size on the main thread; if it cannot be read the
                // bitmap is null and the avatar view is cleared.
                Bitmap bitmap = getLoacalBitmap(mLogo);
                ivHead.setImageBitmap(bitmap);
            }
        }
    };

    /**
     * 加载本地图片
     */
    public static Bitmap getLoacalBitmap(String url) {
        // Returns null when the file cannot be opened or read, or when BitmapFactory cannot decode
        // it; try-with-resources closes the stream in every case.
        Bitmap bitmap = null;
        try (FileInputStream fis = new FileInputStream(url)) {
            bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onRequestAdded(DataTask task) {

    }

    @Override
    public void onRequestStart(DataTask task) {

    }

    @Override
    public void onRequestSuccess(DataTask task) {
        HttpDataTask httpDataTask = (HttpDataTask) task;
        // The response bytes become a String using the platform default charset.
        String json = new String(httpDataTask.data);
        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject != null) {
                // A status of "-1" shows the server's info text; optString yields "" for a missing
                // key, so a reply without status is treated as success.
                if (jsonObject.optString("status").equals("-1")) {
                    Toast.makeText(getApplicationContext(), jsonObject.optString("info"), Toast.LENGTH_SHORT).show();
                } else {

                    // Only the upload response updates login info; the returned intro is parsed
                    // but not stored here.
                    if (UPLOAD_LOGO.equals(task.identify)) {

                        UserInfo userInfo = parseUpLoad(httpDataTask);
                        WengApplication.getInstance().LOGIN_USER_INFO.setUserLogo(userInfo.getUlogo());
                        WengApplication.getInstance().LOGIN_USER_INFO.setUserName(userInfo.getUname());
                        // Gender is written both to ConfigUtility under the login gender key and
                        // to the in-memory login info.
                        ConfigUtility.putInt(LoginUserInfo.PRE_LOGIN_GENDER, userInfo.getUgender());
                        WengApplication.getInstance().LOGIN_USER_INFO.mUgender = userInfo.getUgender();
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-parses the raw response and reads its "data" object; on a JSONException the partly filled
     * UserInfo is still returned, and optInt gives 0 for a missing ugender, which the screen
     * labels female.
     */
    private UserInfo parseUpLoad(HttpDataTask httpDataTask) {
        UserInfo userInfo = new UserInfo();
        try {
            JSONObject responseJson = new JSONObject(new String(httpDataTask.data));
            JSONObject json = responseJson.optJSONObject("data");
            userInfo.setUlogo(json.optString("ulogo"));
            userInfo.setUname(json.optString("uname"));
            userInfo.setUgender(json.optInt("ugender"));
            userInfo.setIntro(json.optString("intro"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    @Override
    public void onRequestFailed(DataTask task) {
        // Shown for any failed request from this observer, without inspecting the task.
        Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestCanceled(DataTask task) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start here and the page end in onPause bracket the visible time for analytics,
        // keyed by the class name.
        MobclickAgent.onPageStart(PersonDataActivity.class.getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(PersonDataActivity.class.getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }
}
