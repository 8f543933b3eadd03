/*
 * Shows an ad landing page in a WebView inside its own activity and reports the pages the user
 * visited. start stores the listener statically, calls onVideoStarted and launches the activity
 * with the url, title, slot, tip text and lpid as extras; onCreate reads them back, configures the
 * WebView and loads the page unless the url is blank. Each page start is appended to pageUrls, and
 * that path goes either to WebViewPathReporter in onDestroy or, once a download is confirmed, to
 * DownloadService. Non-web schemes are handed to an external app, behind a confirm dialog when tip
 * text is present, and onVideoEnded fires from the close button or from back on the first page.
 */
package com.ap.android.trunk.sdk.ad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.api.APIAD;
import com.ap.android.trunk.sdk.ad.service.DownloadService;
import com.ap.android.trunk.sdk.ad.utils.DialogUtils;
import com.ap.android.trunk.sdk.ad.utils.WebViewPathReporter;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class APADViewActivity extends Activity {

    private static final String TAG = "APADViewActivity";

    private static final String KEY_URL = "url";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SLOT = "slot";
    private static final String KEY_DEEPLINK_TIPS = "deeplinktips";
    private static final String KEY_LPID = "lpid";

    private WebView webView;
    private ProgressBar progressView;
    GifImageView loadingView;
    private View closeBtn;
    private TextView titleView;
    private String title;
    String url;
    String slot;
    String deeplinkTips = "";
    String lpid;
    /**
     * Holds every url passed to onPageStarted, in order, including redirects and repeats; it is
     * never cleared while the activity lives.
     */
    List<String> pageUrls = new ArrayList<>();//落地页浏览路径
    /**
     * Static and shared across instances: start sets it before launching, so onCreate and later
     * callbacks rely on start having run, and a newer start replaces it.
     */
    static APIAD.APIADListener listener;
    /**
     * Set in onDestroy and checked before each confirm dialog, so no dialog is shown for a
     * destroyed activity; in that case the link or download is simply dropped.
     */
    boolean destroyed;
    /**
     * Once the user confirms a download the path travels with the download request, and this flag
     * keeps onDestroy from reporting it a second time.
     */
    boolean downloadConfirmed = false;

    /**
     * The listener must be non-null because onVideoStarted is called on it at once;
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context, start
     * this screen.
     */
    public static void start(Context context, String url, String title, String slot, String deeplinkTips, String lpid, APIAD.APIADListener listener) {
        Intent intent = new Intent(context, APADViewActivity.class);

        APADViewActivity.listener = listener;
        listener.onVideoStarted();

        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_SLOT, slot);
        intent.putExtra(KEY_DEEPLINK_TIPS, deeplinkTips);
        intent.putExtra(KEY_LPID, lpid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IdentifierGetter.getLayoutIdentifier(this, "appic_ad_webview"));

        // Order matters: extras must be read before checkUrl inspects url, and initViews must
        // create webView before loadUrl uses it; checkUrl may call finish, yet onCreate still runs
        // to the end, so loadUrl checks isFinishing itself.
        loadIntentExtras();
        initViews();
        checkUrl();
        loadUrl();
        titleView.setText(title);
        bindCloseButton();

        LogUtils.i(TAG, "open landingpage: " + this.url);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; only on the first page does it report the end to
        // the listener and close.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        listener.onVideoEnded();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.stopLoading();
        destroyed = true;
        // When no download was confirmed, the landing page path is reported here; WebTrackInfo
        // receives lpid, slot twice, the visited urls and the entry url.
        if (!downloadConfirmed) {
            WebViewPathReporter.report(new WebViewPathReporter.WebTrackInfo(lpid, slot, slot, pageUrls, url));
        }
    }

    /**
     * Any missing extra becomes null; a null deeplinkTips is treated the same as no tip text.
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        this.url = intent.getStringExtra(KEY_URL);
        this.title = intent.getStringExtra(KEY_TITLE);
        this.slot = intent.getStringExtra(KEY_SLOT);
        this.deeplinkTips = intent.getStringExtra(KEY_DEEPLINK_TIPS);
        this.lpid = intent.getStringExtra(KEY_LPID);
    }

    private void initViews() {
        titleView = findViewById(IdentifierGetter.getIDIdentifier(this, "appic_ad_webview_titleView"));
        closeBtn = findViewById(IdentifierGetter.getIDIdentifier(this, "appic_ad_webview_closeBtn"));
        webView = findViewById(IdentifierGetter.getIDIdentifier(this, "appic_ad_webview_webview"));
        progressView = findViewById(IdentifierGetter.getIDIdentifier(this, "appic_ad_webview_progressView"));
        loadingView = findViewById(IdentifierGetter.getIDIdentifier(this, "appic_ad_webview_loading"));
        loadingView.setImageResource(IdentifierGetter.getDrawableIdentifier(this, "appic_ad_ladingpage_load"));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // setMixedContentMode exists only from API 21, so older devices keep the WebView default
        // for http content inside https pages.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 自适应屏幕
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // 允许加载网络图片
        settings.setBlockNetworkImage(false);
        // 禁止缩放
        settings.setSupportZoom(false);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && !url.equals("") && !url.startsWith("http") && !url.startsWith("https") && !url.toLowerCase().startsWith("about:blank")) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing component and selector leaves only the parsed URI and the BROWSABLE
                    // category to choose the target app.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // resolveActivity is null when no installed app handles the scheme; the url is
                    // still consumed by returning true, so the WebView neither loads it nor
                    // launches anything.
                    boolean hasReceiver = intent.resolveActivity(getPackageManager()) != null;
                    // With no tip text the app is started directly; otherwise a confirm dialog
                    // asks first, where confirm starts it and cancel only logs, and any exception
                    // from startActivity is logged instead of thrown.
                    if (hasReceiver)
                        if (APADViewActivity.this.deeplinkTips == null || APADViewActivity.this.deeplinkTips == "" || APADViewActivity.this.deeplinkTips.length() <= 0) {
                            LogUtils.i("APADViewActivity", "不需要提示，直接进行deeplink跳转");
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                LogUtils.w("APADViewActivity", e.toString());
                            }
                        } else {
                            LogUtils.i("APADViewActivity", "需要提示是否跳转deeplink");
                            if (!APADViewActivity.this.destroyed) {
                                try {
                                    DialogUtils.showConfirmDialog(APADViewActivity.this, APADViewActivity.this.deeplinkTips, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            LogUtils.i("APADViewActivity", "开始进行跳转");
                                            try {
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                LogUtils.w("APADViewActivity", e.toString());
                                            }
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            LogUtils.i("APADViewActivity", "跳转被用户拒绝了");
                                        }
                                    });
                                } catch (Exception e) {
                                    LogUtils.w("APADViewActivity", e.toString());
                                }
                            }
                        }
                    return true;
                } else
                    return super.shouldOverrideUrlLoading(view, url);
            }

            // Applies the same tip-or-direct launch rule as shouldOverrideUrlLoading to an intent
            // passed in.
            private void jumpToIntent(final Intent intent) {
                if (APADViewActivity.this.deeplinkTips == null || APADViewActivity.this.deeplinkTips == "" || APADViewActivity.this.deeplinkTips.length() <= 0) {
                    LogUtils.i("APADViewActivity", "不需要提示，直接进行deeplink跳转");
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        LogUtils.w("APADViewActivity", e.toString());
                    }
                } else {
                    LogUtils.i("APADViewActivity", "需要提示是否跳转deeplink");
                    if (!APADViewActivity.this.destroyed) {
                        try {
                            DialogUtils.showConfirmDialog(APADViewActivity.this, APADViewActivity.this.deeplinkTips, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LogUtils.i("APADViewActivity", "开始进行跳转");
                                    try {
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        LogUtils.w("APADViewActivity", e.toString());
                                    }
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LogUtils.i("APADViewActivity", "跳转被用户拒绝了");
                                }
                            });
                        } catch (Exception e) {
                            LogUtils.w("APADViewActivity", e.toString());
                        }
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading animation is shown at each page start and hidden in onPageFinished;
                // the started url is recorded in the path.
                loadingView.setVisibility(View.VISIBLE);
                pageUrls.add(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Values below 100 are shown as given, and anything from 100 upward is set to
                // exactly 100.
                if (progress < 100) {
                    progressView.setProgress(progress);
                } else {
                    progressView.setProgress(100);
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Every download first asks the user; cancelling only logs, and nothing is
                // downloaded.
                if (!APADViewActivity.this.destroyed) {
                    try {
                        DialogUtils.showConfirmDialog(APADViewActivity.this, "确定下载该文件", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The flag is set before startWebDownload, so even if that
                                    // call throws, onDestroy will not report the path.
                                    downloadConfirmed = true;
                                    // Here url is the download url from the callback, while
                                    // APADViewActivity.this.url is the landing page; the
                                    // application context is used so the download request does not
                                    // depend on this activity.
                                    DownloadService.startWebDownload(APCore.getContext(), url, new WebViewPathReporter.WebTrackInfo(lpid, slot, slot, pageUrls, APADViewActivity.this.url));
                                } catch (Exception e) {
                                    LogUtils.w(TAG, e.toString());
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogUtils.i("APADViewActivity", "跳转被用户拒绝了");
                            }
                        });
                    } catch (Exception e) {
                        LogUtils.w("APADViewActivity", e.toString());
                    }
                }
            }
        });
    }

    private void checkUrl() {
        // trim makes a whitespace-only url count as blank, e.g. "  " finishes the page.
        if (url == null || url.trim().equals("")) {
            finish();
        }
    }

    private void loadUrl() {
        // checkUrl has already finished the page when the url is blank
        if (isFinishing()) {
            return;
        }
        webView.loadUrl(url);
    }

    private void bindCloseButton() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports the end to the listener before finishing, as back does on the
                // first page.
                listener.onVideoEnded();
                finish();
            }
        });
    }
}
