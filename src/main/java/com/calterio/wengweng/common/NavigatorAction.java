/*
 * Carries out a navigation request described by query parameters. The "sc" value picks an implicit
 * intent action. If an installed activity answers it, every query pair plus "shortClassName" goes
 * into the extras and that activity is started. If none answers, no "nl" value is present and an
 * "al" value exists, a dialog offers to open the "al" link. An empty query or an empty "sc" does
 * nothing beyond the superclass step.
 */
package com.calterio.wengweng.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

/**
 * Opens the screen named by query key "sc" through the action "com.calterio.wengweng.action.<sc>".
 */
public class NavigatorAction extends WengwengAction {

    @Override
    public void perform(Context context) {
        super.perform(context);
        // mQuery and mContext are inherited fields, read after super.perform runs.
        if (mQuery != null && mQuery.size() > 0) {
            // 打开短类名
            String shortClassName = mQuery.get("sc");

            if (!TextUtils.isEmpty(shortClassName)) {
                String action = "com.calterio.wengweng.action." + shortClassName;
                PackageManager packageManager = mContext.getPackageManager();
                Intent intent = new Intent(action);
                // MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, the same
                // ones startActivity can resolve for an implicit intent.
                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (activities.size() <= 0) {
                    // 无法找到本地
                    String nowLink = mQuery.get("nl");

                    // When "nl" is present, the "al" fallback is not considered.
                    if (!TextUtils.isEmpty(nowLink)) {
                        String title = mQuery.get("nt");
                    } else if (mQuery.containsKey("al")) {
                        new AlertDialog.Builder(mContext).setTitle("未能打开页面")
                                .setMessage("去下载最新版应用").setPositiveButton("好", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // mQuery is read when the button is tapped, not when the
                                        // dialog is built.
                                        Uri uri = Uri.parse(mQuery.get("al"));
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        mContext.startActivity(intent);
                                    }
                                })
                                .setNegativeButton("否", null).create().show();
                    }

                } else {
                    // Keys are copied after "shortClassName" is put, so a query key of that name
                    // overwrites it, and "sc" itself is copied too; for example, sc=mhe&id=5 gives
                    // extras shortClassName=mhe, sc=mhe and id=5.
                    String[] param = mQuery.keySet().toArray(new String[0]);

                    Bundle bundle = new Bundle();
                    bundle.putString("shortClassName", shortClassName);

                    if (param != null && param.length > 0) {
                        for (int i = 0; i < param.length; i++) {
                            String key = param[i];
                            String value = mQuery.get(key);

                            bundle.putString(key, value);
                        }
                    }
                    intent.putExtras(bundle);

                    // single menu
                    if (shortClassName.equals("mhe")) {
                        // setFlags replaces all flags with CLEAR_TOP, so an existing instance in
                        // the task is brought forward and the activities above it are finished.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    mContext.startActivity(intent);
                }
            }
        }
    }
}
