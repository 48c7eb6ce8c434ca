/*
 * Shows R.layout.loading_dialog in a title-less dialog on a transparent window, and outside taps
 * do not close it.
 */
package com.calterio.wengweng.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.calterio.wengweng.R;

/**
 * Modal spinner shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView, or Dialog throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(false);
    }
}
