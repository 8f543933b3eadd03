package com.ap.x.t.ipc.core.dialog.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ap.x.t.ipc.util.Logger;
import com.ap.x.t.wrapper.AdActionListener;

/**
 * The links of an ad's web page: http(s) stays in the page; any other scheme is a deep link,
 * opened in the app that takes it, and the action listener hears what became of it.
 */
public final class AdWebConfig {
    private final Activity activity;
    private AdActionListener actionListener;

    public AdWebConfig(Activity activity) {
        this.activity = activity;
    }

    public void setActionListener(AdActionListener listener) {
        actionListener = listener;
    }

    /**
     * True when the link left the page (a deep link).
     */
    public boolean handleUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("about")) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            if (actionListener != null) {
                actionListener.onDeepLinkOpened();
            }
        } catch (Exception e) {
            Logger.info("AdWebConfig", "deep link not opened: " + url);
            if (actionListener != null) {
                actionListener.onDeepLinkFailed();
            }
        }
        return true;
    }
}
