package com.ap.x.t.ipc.core.dialog.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Sets up the WebViews that show ad pages. cancelable and showTitle describe the page's frame:
 * whether Back may close it and whether a title bar shows; the video page's endcard has neither.
 */
public final class AdWebDialog {
    public boolean cancelable = true;
    public boolean showTitle = true;

    private AdWebDialog() {
    }

    public static AdWebDialog getInstance(Context context) {
        return new AdWebDialog();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void bindWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
    }
}
