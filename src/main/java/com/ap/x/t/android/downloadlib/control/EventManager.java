package com.ap.x.t.android.downloadlib.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ap.x.t.android.api.download.callback.ActionCallback;
import com.ap.x.t.android.cache.model.AppUtils;
import com.ap.x.t.android.downloadapi.core.config.EventSender;
import com.ap.x.t.android.downloadapi.core.config.StatsEventSender;
import com.ap.x.t.report.ReportConfig;

import org.json.JSONObject;

/**
 * What ad downloads share: the downloader's context, the stats sender, the event tag, the remote
 * settings (need_retry_delay, need_reuse_runnable) and toasts.
 */
public final class EventManager {
    private static final EventSender SENDER = new StatsEventSender();
    private static final Toaster TOASTER = new Toaster();

    /** Shows a short toast on the main thread. */
    public static final class Toaster {
        public void show(final Context context, final String text) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static Context getContext() {
        return AppUtils.getContext();
    }

    /** No listener of download actions is registered. */
    public static ActionCallback getDownloadActionListener() {
        return null;
    }

    public static EventSender getEventSender() {
        return SENDER;
    }

    public static String getEventTag() {
        return "embeded_ad";
    }

    /** The network's settings as its server sent them. */
    public static JSONObject getSettings() {
        return ReportConfig.getConfig(getContext());
    }

    public static Toaster getToast() {
        return TOASTER;
    }
}
