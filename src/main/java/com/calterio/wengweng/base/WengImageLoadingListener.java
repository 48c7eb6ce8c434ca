/*
 * Shows an optional progress spinner while an image loads and hides it once loading fails,
 * completes or is cancelled. Every callback checks for a null spinner, so the listener works
 * without one.
 */
package com.calterio.wengweng.base;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class WengImageLoadingListener implements ImageLoadingListener {
    
    private ProgressBar spinner;
    
    public WengImageLoadingListener(ProgressBar spinner) {
        
        this.spinner = spinner;
        
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (spinner != null) {
            // INVISIBLE rather than GONE keeps the spinner's layout space, so nearby views do not
            // shift when loading ends.
            spinner.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (spinner != null) {
            spinner.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        if (spinner != null) {
            spinner.setVisibility(View.INVISIBLE);
        }
    }
}
