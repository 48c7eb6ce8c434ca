/*
 * Sets up a WebView for JavaScript pages, then, as its WebViewClient, routes each navigation and
 * reports load and history state to one listener. mContext and mListener are set only by
 * initWebView, so it must run before loading. It does not install itself, so the caller also
 * passes it to setWebViewClient. Starting a load turns the listener's refresh off, while a
 * finished load or an error turns it back on; a finished load or a history update also refreshes
 * the back and forward state.
 */
package com.calterio.wengweng.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calterio.wengweng.common.WengwengAction;
import com.fo.export.action.foAction;

/**
 * WebViewClient of Html5Activity: sets up the WebView, loads the page and reports loading and
 * history state to its listener. The app's own links (wengweng://…) met inside a page go through
 * the link registry (without a registered host, through WengwengAction) instead of the WebView;
 * any other URL change is offered to the listener first (true = handled there, false = the WebView
 * loads it).
 */
public class Html5WebViewClient extends WebViewClient {

    private static final String APP_SCHEME = "wengweng://";

    public interface Html5WebViewClientListener {
        void onHtml5WebViewIsRefreshing(boolean isRefreshing);

        void onHtml5WebViewEnableRefresh(boolean enable);

        void onHtml5WebViewEnableGoBack(boolean enable);

        void onHtml5WebViewEnableGoForward(boolean enable);

        boolean onHtml5WebViewUrlChanged(String url);
    }

    private Context mContext;
    private Html5WebViewClientListener mListener;

    public void initWebView(WebView webView, Context context, Html5WebViewClientListener listener, String url) {
        mContext = context;
        mListener = listener;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The page is laid out at its own viewport width, then zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // A null or empty url loads nothing.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The prefix test is case-sensitive. App links always return true, even when no action
        // matches, so the WebView never tries to load them.
        if (url != null && url.startsWith(APP_SCHEME)) {
            foAction.ActionObject ao = foAction.getInstance().actionObjectWithUrl(url);
            if (ao != null) {
                // The action gets an empty Bundle, so no extras go with a link.
                ao.perform(mContext, new Bundle());
            } else {
                // no registered host (wengweng://?ac=Navigator&sc=…): the app's own action link
                WengwengAction action = WengwengAction.actionWithUrl(url);
                if (action != null) {
                    action.perform(mContext);
                }
            }
            return true;
        }
        // With no listener, or when the listener returns false, the WebView loads the URL itself.
        return mListener != null && mListener.onHtml5WebViewUrlChanged(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mListener != null) {
            mListener.onHtml5WebViewIsRefreshing(true);
            // Refresh stays off until onPageFinished or onReceivedError turns it back on, so a
            // failed load does not leave it disabled.
            mListener.onHtml5WebViewEnableRefresh(false);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mListener != null) {
            mListener.onHtml5WebViewIsRefreshing(false);
            mListener.onHtml5WebViewEnableRefresh(true);
        }
        reportHistory(view);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (mListener != null) {
            mListener.onHtml5WebViewIsRefreshing(false);
            mListener.onHtml5WebViewEnableRefresh(true);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        // Back and forward state is reported on every history change, not only after a full load.
        reportHistory(view);
    }

    private void reportHistory(WebView view) {
        if (mListener != null) {
            mListener.onHtml5WebViewEnableGoBack(view.canGoBack());
            mListener.onHtml5WebViewEnableGoForward(view.canGoForward());
        }
    }
}
