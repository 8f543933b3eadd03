package com.ap.x.t.ipc.core.dialog.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ap.x.t.d.worker.EndcardPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The web client of an ad's page: keeps the URLs the page went through (urlList), hands links
 * to the page's config and tells the endcard presenter when the page has loaded.
 */
public class AdWebViewClient extends WebViewClient {
    public final List<String> urlList = new ArrayList<>();
    protected final Context context;
    protected final AdWebConfig webConfig;
    protected final String slotId;
    protected final EndcardPresenter presenter;

    public AdWebViewClient(Context context, AdWebConfig webConfig, String slotId, EndcardPresenter presenter) {
        this.context = context;
        this.webConfig = webConfig;
        this.slotId = slotId;
        this.presenter = presenter;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return webConfig != null && webConfig.handleUrl(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        urlList.add(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (presenter != null) {
            presenter.onPageFinished(url);
        }
    }
}
