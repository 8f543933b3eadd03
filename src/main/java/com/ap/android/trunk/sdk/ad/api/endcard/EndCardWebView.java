/*
 * Builds the end-card page shown after an ad video: a layout with a progress bar and a WebView,
 * which loads either the ad's end-card URL or its decoded HTML, depending on the type passed in.
 * getView inflates and configures the view only on its first call and returns the cached view
 * after that. Links that are empty, http(s) or about:blank stay inside the WebView, and any other
 * scheme is handed to an external activity. Downloads wait for a confirmation dialog: confirming
 * starts DownloadService and then notifies the end listener, and cancelling reloads the end card.
 */
package com.ap.android.trunk.sdk.ad.api.endcard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ap.android.trunk.sdk.ad.activity.APDialogActivity;
import com.ap.android.trunk.sdk.ad.api.APIAD;
import com.ap.android.trunk.sdk.ad.api.APIADVideoController;
import com.ap.android.trunk.sdk.ad.service.DownloadService;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;

/**
 * Page: 视频广告完成时显示的 html 或者打开的 url
 */
public final class EndCardWebView {

    /**
     * html
     */
    public final static int TYPE_HTML = 10001;

    /**
     * url, 广告落地页跳转
     */
    public final static int TYPE_URL = 10002;

    private Context context;
    APIAD ad;

    private View rootView;
    WebView webView;
    ProgressBar progressBar;

    /**
     * Either TYPE_URL or TYPE_HTML; any other value loads nothing during setup.
     */
    private int type;
    /**
     * May be null; it is only called after the user confirms a download.
     */
    APIADVideoController.EndListener callback;

    public EndCardWebView(Context context, APIAD ad, int type, APIADVideoController.EndListener callback) {
        this.context = context;
        this.ad = ad;
        this.type = type;
        this.callback = callback;
    }

    /**
     * The first call inflates against parent and configures the WebView, and later calls ignore
     * parent. inflateView must run before setupWebView because it assigns webView and progressBar.
     */
    public View getView(ViewGroup parent) {
        if (rootView == null) {
            rootView = inflateView(parent);
            setupWebView();
        }
        return rootView;
    }

    private void setupWebView() {

        // JavaScript is enabled and may open windows; wide viewport with overview mode fits wide
        // pages to the screen width.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 如果是 "" 或者 http 开头的 url 直接 webview 打开
                if (url == null || url.equals("") || url.startsWith("http") || url.startsWith("https")
                    || url.toLowerCase().startsWith("about:blank")) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                // 不是 http 开头的，跳转第三方应用
                Intent intent = new Intent();
                // Any other scheme, for example a custom app scheme, is sent to the system as a
                // plain view intent.
                intent.setData(Uri.parse(url));
                // NEW_TASK is required because the activity is started from the application
                // context held by APCore, not from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // resolveActivity returns null when no installed app handles the URI, so
                // startActivity is skipped rather than throwing.
                if (intent.resolveActivity(APCore.getContext().getPackageManager()) != null) {
                    APCore.getContext().startActivity(intent);
                }
                // Returns true even when nothing handled the intent, so the WebView itself never
                // tries to load a non-http URL.
                return true;
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Each update shows the bar again and 100 hides it, so the bar reappears for every
                // new load, including the reload after a cancelled download.
                showProgress(progress);
                if (progress == 100) {
                    hideProgress();
                }
                super.onProgressChanged(view, progress);
            }

        });

        // A null base URL makes the WebView treat the HTML as coming from about:blank.
        if (type == TYPE_URL) {
            webView.loadUrl(ad.ads.get(0).endCard);
        } else if (type == TYPE_HTML) {
            String data = ad.ads.get(0).getDecodedEndCardHtml();
            webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        }

        // Downloads the page triggers are not started directly; they first go through a
        // confirmation dialog.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimeType,
                    long contentLength) {
                APDialogActivity.showConfirm("\u662f\u5426\u786e\u8ba4\u4e0b\u8f7d\u6b64\u5e94\u7528", new APDialogActivity.DialogListener() {
                    @Override
                    public void onConfirm() {
                        // Runs through the application context and tags the download with
                        // ad.requestId.
                        DownloadService.startDownload(APCore.getContext(), url, "", "", ad.requestId);

                        // onComplete is posted 150 ms later on the Looper of the current thread,
                        // after the download request has been issued.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onComplete();
                                }
                            }
                        }, 150);
                    }

                    @Override
                    public void onCancel() {
                        // Reloads the same content as setup, except that any type other than
                        // TYPE_URL reloads the HTML here.
                        if (type == TYPE_URL) {
                            webView.loadUrl(ad.ads.get(0).endCard);
                        } else {
                            webView.loadDataWithBaseURL(null, ad.ads.get(0).getDecodedEndCardHtml(), "text/html", "utf-8", null);
                        }
                    }
                });

            }
        });

    }

    /**
     * Layout and view ids are looked up by name at runtime; attachToRoot is false, so the returned
     * view is not yet added to parent.
     */
    private View inflateView(ViewGroup parent) {
        View root = LayoutInflater.from(context).inflate(IdentifierGetter.getLayoutIdentifier(context, "appic_ad_endcard_webview"),
                parent, false);
        progressBar = root.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_progress_bar"));
        webView = root.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_web_view"));
        return root;
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Called on every progress tick, so visibility is set back to VISIBLE each time.
     */
    private void showProgress(int progress) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
    }

}
