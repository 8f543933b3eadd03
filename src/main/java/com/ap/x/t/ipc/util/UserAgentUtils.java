package com.ap.x.t.ipc.util;

import android.webkit.WebView;

import com.ap.x.t.d.core.SdkVersion;

public final class UserAgentUtils {

    /**
     * The WebView's user agent with the network's version and the page's flags appended.
     */
    public static String getUserAgent(WebView webView, int flags) {
        String ua = webView.getSettings().getUserAgentString();
        return (ua == null ? "" : ua + " ") + "apxt/" + SdkVersion.version + " flags/" + flags;
    }
}
