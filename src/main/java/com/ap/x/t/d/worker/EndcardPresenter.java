package com.ap.x.t.d.worker;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.ap.x.t.ipc.core.MaterialMeta;

/**
 * Shows an ad's endcard page (loaded in its WebView while the video plays) once the video has
 * ended. When the page has not loaded, autoClose closes the activity instead.
 */
public final class EndcardPresenter {
    private final Activity activity;
    private final MaterialMeta meta;
    private final WebView webView;
    public boolean autoClose;
    private String source;
    private boolean loaded;
    private boolean shown;

    public EndcardPresenter(Activity activity, MaterialMeta meta, WebView webView) {
        this.activity = activity;
        this.meta = meta;
        this.webView = webView;
    }

    /**
     * The kind of page the endcard belongs to, for its reports.
     */
    public void setSource(String source) {
        this.source = source;
    }

    public void onPageFinished(String url) {
        loaded = true;
    }

    public void onProgress(int progress) {
        if (progress >= 100) {
            loaded = true;
        }
    }

    public boolean isShown() {
        return shown;
    }

    public void show() {
        if (shown) {
            return;
        }
        if (loaded && webView != null) {
            shown = true;
            webView.setVisibility(View.VISIBLE);
            AdClickReporter.report(activity, meta, source, "endcard_show", null);
        } else if (autoClose) {
            activity.finish();
        }
    }
}
