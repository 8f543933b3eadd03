/*
 * Handles a click on an ad: reports it, then chooses between the deep link and the landing page.
 * With a deep link it either asks first through a CustomDialog (alert on and context a running
 * Activity) or opens it at once; a deep link that fails falls back to the landing page. Landing
 * pages open as a VIEW intent, except download ads (interactionType 4). Those go to a single
 * AdDataRecord kept by this bridge, so repeated clicks drive the same download.
 */
package com.ap.x.t.ipc.nativead.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ap.x.t.d.a.dialog.CustomDialog;
import com.ap.x.t.d.worker.AdClickReporter;
import com.ap.x.t.ipc.core.MaterialMeta;
import com.ap.x.t.ipc.nativead.AdViewFactory;
import com.ap.x.t.ipc.nativead.download.AdDataRecord;
import com.ap.x.t.ipc.util.Logger;
import com.ap.x.t.wrapper.AdActionListener;

/**
 * Opens an ad when it is clicked: its deep link when an app takes it (asking first when the
 * deep-link alert is on and an Activity can show the question), otherwise its landing page.
 * actionListener hears what became of the deep link and when the landing page opened.
 */
public final class NativeAdBridge {
    private static final String TAG = "NativeAdBridge";

    /**
     * Public and may be null; each callback is guarded.
     */
    public AdActionListener actionListener;
    private final MaterialMeta meta;
    private final String tag;
    private boolean alertDeeplink;
    /**
     * Created on the first download click and reused afterwards.
     */
    private AdDataRecord record;
    private String alertTitle;

    public NativeAdBridge(MaterialMeta meta, String tag) {
        this.meta = meta;
        this.tag = tag;
    }

    public void setDeeplinkAlertDialog(boolean isShow, String dialogTitle) {
        alertDeeplink = isShow;
        alertTitle = dialogTitle;
    }

    /**
     * Reports the click and opens the ad.
     */
    public void open(final Context context) {
        // Reported before any branch, so it counts even when the dialog is cancelled or nothing
        // opens.
        AdClickReporter.reportClick(context, meta, tag, "click");
        if (TextUtils.isEmpty(meta.deeplinkUrl)) {
            openLanding(context);
        } else if (alertDeeplink && context instanceof Activity && !((Activity) context).isFinishing()) {
            final CustomDialog dialog = new CustomDialog(context);
            // A null or empty title falls back to the built-in question text.
            dialog.message = TextUtils.isEmpty(alertTitle) ? "即将离开当前应用，是否打开？" : alertTitle;
            dialog.positiveText = "打开";
            dialog.negativeText = "取消";
            dialog.listener = new CustomDialog.DialogListener() {
                @Override
                public void onPositiveClick() {
                    dialog.dismiss();
                    openDeeplink(context);
                }

                @Override
                public void onNegativeClick() {
                    dialog.dismiss();
                    // Cancelling opens neither the deep link nor the landing page.
                    if (actionListener != null) {
                        actionListener.onDeepLinkCancelled();
                    }
                }
            };
            dialog.show();
        } else {
            openDeeplink(context);
        }
    }

    private void openDeeplink(Context context) {
        try {
            // startActivity throws when no app handles the link; onDeepLinkOpened is called only
            // after it returns, and the catch reports the failure and tries the landing page.
            start(context, meta.deeplinkUrl);
            if (actionListener != null) {
                actionListener.onDeepLinkOpened();
            }
        } catch (Exception e) {
            Logger.info(TAG, "deep link not opened: " + e);
            if (actionListener != null) {
                actionListener.onDeepLinkFailed();
            }
            openLanding(context);
        }
    }

    private void openLanding(Context context) {
        // With no landing URL the click does nothing more.
        if (TextUtils.isEmpty(meta.landingUrl)) {
            return;
        }
        // A download ad's link is its app: the download library fetches and installs it.
        if (meta.interactionType == 4) {
            if (record == null) {
                record = AdViewFactory.createRecord(context, meta, tag, meta.landingUrl);
            }
            // Called on every click, so a later click continues the same record.
            record.start();
            return;
        }
        try {
            start(context, meta.landingUrl);
            if (actionListener != null) {
                actionListener.onLandingOpened();
            }
        } catch (Exception e) {
            // A failure here is only logged; actionListener is not told.
            Logger.error(TAG, "landing page not opened", e);
        }
    }

    private static void start(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Starting an Activity from a non-Activity context requires NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
