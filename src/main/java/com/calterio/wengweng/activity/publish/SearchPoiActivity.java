/*
 * Shows a place search screen for one POI sort, reusing the friend search layout and placing a
 * SearchPoiFragment built for that sort into its content area. The search field does not take text
 * here. When it gains focus, startSearch opens SearchBoxActivity in POI mode, moves focus to
 * another view and hides the soft keyboard, so the field can trigger the search again the next
 * time it is focused.
 */
package com.calterio.wengweng.activity.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.setting.SearchBoxActivity;
import com.calterio.wengweng.base.BaseFragmentActivity;
import com.calterio.wengweng.fragment.SearchPoiFragment;
import com.umeng.analytics.MobclickAgent;

public class SearchPoiActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageView ivLeftBack;
    private EditText etSearchFocus;
    private String mPoiSort;
    private InputMethodManager mInput;

    public static void launch(Activity activity, String poiSort) {
        Intent intent = new Intent(activity, SearchPoiActivity.class);
        intent.putExtra("poiSort", poiSort);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        // The sort may be null if the launcher did not set it, and it is passed to the fragment as
        // is.
        mPoiSort = getIntent().getStringExtra("poiSort");

        ivLeftBack = (ImageView) findViewById(R.id.iv_back_search_friend);
        ivLeftBack.setImageResource(R.drawable.btn_back_selector);
        ivLeftBack.setOnClickListener(this);

        etSearchFocus = (EditText) findViewById(R.id.et_focus_search_friend);
        etSearchFocus.setHint("这个地方是？");
        etSearchFocus.setOnFocusChangeListener(onFoucus);

        // After recreation, the fragment manager restores the fragment it already holds, so adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            loadingDefaultFragment(mPoiSort);
        }
    }

    private void loadingDefaultFragment(String poiSort) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.content_search_friend, SearchPoiFragment.newInstance(poiSort));
        // Unlike commit, this does not throw if the activity state has already been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_search_friend:
                finish();
                break;
        }

    }

    /**
     * Only a gain of focus starts the search; the later loss of focus caused by startSearch does
     * nothing.
     */
    View.OnFocusChangeListener onFoucus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                startSearch();
            }
        }
    };

    protected void startSearch() {
        SearchBoxActivity.launch(this, SearchBoxActivity.SEARCH_POI);
        // 释放输入框的焦点
        findViewById(R.id.search_focus).setFocusable(true);
        // Pulling focus onto another view takes it off the edit text, so tapping the field again
        // fires a new focus change.
        findViewById(R.id.search_focus).requestFocus();

        // The input manager is looked up once and cached for later calls.
        if (mInput == null) {
            mInput = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }

        if (mInput != null) {
            mInput.hideSoftInputFromWindow(etSearchFocus.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
