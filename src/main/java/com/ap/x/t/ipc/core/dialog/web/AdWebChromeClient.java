package com.ap.x.t.ipc.core.dialog.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ap.x.t.d.worker.EndcardPresenter;

/**
 * The chrome client of an ad's page: tells the endcard presenter how far the page has loaded.
 */
public class AdWebChromeClient extends WebChromeClient {
    protected final AdWebConfig webConfig;
    protected final EndcardPresenter presenter;

    public AdWebChromeClient(AdWebConfig webConfig, EndcardPresenter presenter) {
        this.webConfig = webConfig;
        this.presenter = presenter;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (presenter != null) {
            presenter.onProgress(newProgress);
        }
    }
}
