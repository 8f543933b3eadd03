/*
 * A pass-through activity that reads a URI string from the "PKG" extra and a clear-task flag from
 * "CLR", opens that URI with an ACTION_VIEW intent in a new task, and then finishes at once.
 */
package com.ap.android.trunk.sdk.extra;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

public class APExtraProxyActivity extends Activity {
    private static final String LOG_TAG = APExtraProxyActivity.class.getSimpleName();
    public static final String EXTRA_PACKAGE = "PKG";
    public static final String EXTRA_CLEAR_TASK = "CLR";

    @Override
    protected void onCreate(@Nullable android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pkg = null;
        // Defaults to true, so a missing extra or a failed read still clears the task.
        boolean clear = true;
        try {
            pkg = getIntent().getStringExtra(EXTRA_PACKAGE);
        } catch (Exception e) {
            LogUtils.w(LOG_TAG, "", e);
        }
        try {
            clear = getIntent().getBooleanExtra(EXTRA_CLEAR_TASK, true);
        } catch (Exception e) {
            LogUtils.w(LOG_TAG, "", e);
        }
        LogUtils.i(LOG_TAG, "open app: " + pkg + ", clr: " + clear);
        // A null value launches nothing, but the activity still finishes.
        if (pkg != null) {
            launchUrl(pkg, clear);
        }
        // finish runs on every path, so this activity does not stay on screen after onCreate.
        finish();
    }

    private void launchUrl(String url, boolean clear) {
        try {
            // Uri.parse does no validation, so a bad value fails at startActivity, and that
            // failure is caught and logged below.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Both branches start a new task and clear it; clear=true also adds
            // EXCLUDE_FROM_RECENTS, so the launched task does not show in recents.
            if (clear) {
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(i);
        } catch (Exception e) {
            LogUtils.w(LOG_TAG, "", e);
        }
    }
}
