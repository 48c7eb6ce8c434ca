/*
 * Holds the text label, bitmap image and click listener for one custom logo button in the share
 * widget.
 */
package com.calterio.wengweng.widget.share;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 自定义一个Logo按钮：标签、图标和点击响应事件。
 */
public class CustomerLogo {
    public String label;

    public Bitmap logo;

    public View.OnClickListener listener;
}
