/*
 * Holds one ad's download state and the small callbacks wrapped around its download. Updates
 * arrive two ways: HandlerProgressListener posts every engine event to the handler as message 3,
 * while DownloadInterceptor and the InfoCallback set up by prepare store the newest DownloadInfo
 * through setInfo. handleInfo stores an info, refreshes the DownloadStore and passes the status on
 * to every AdListener. StartCallback and PermissionResult gate a start: each either forwards
 * onReady to the wrapped callback or turns its check into onError.
 */
package com.ap.x.t.android.downloadlib.control;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.x.t.android.api.download.callback.ActionCallback;
import com.ap.x.t.android.api.download.model.AdConfig;
import com.ap.x.t.android.api.download.model.AdListener;
import com.ap.x.t.android.api.download.model.DownloadAd;
import com.ap.x.t.android.api.download.model.DownloadStrategy;
import com.ap.x.t.android.api.download.status.DownloadStore;
import com.ap.x.t.android.api.download.status.StoreRecord;
import com.ap.x.t.android.c.b.depend.DownloadCallbackListener;
import com.ap.x.t.android.c.b.depend.ProgressListener;
import com.ap.x.t.android.c.b.exception.DownloadException;
import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.core.manager.StatusMapper;
import com.ap.x.t.android.download.core.task.MainThreadHandler;
import com.ap.x.t.android.downloadlib.callback.AdUtils;
import com.ap.x.t.android.downloadlib.callback.PermissionHelper;

import java.util.Map;

/**
 * One ad's side of its download: the ad, its config and strategy, the link mode (0 and 1 open a
 * URL, 2 downloads) and the task's latest info.
 */
final class DownloadTask {
    AdConfig config;
    DownloadAd ad;
    DownloadStrategy strategy;
    int linkMode = 2;
    StoreRecord deepLink;
    InfoCallback infoCallback;
    boolean fileStatusReported;
    /**
     * The newest info from any source; setInfo overwrites it without comparing, so the last call
     * wins.
     */
    DownloadInfo info;

    /** Told once of the first download info with a known size. */
    interface InfoCallback {
        void onDownloadInfo(DownloadInfo info);
    }

    void setModel(DownloadAd ad) {
        this.ad = ad;
    }

    void setStrategy(DownloadStrategy strategy) {
        this.strategy = strategy;
    }

    boolean isWifiNetwork(Context context) {
        return CoreUtils.isWIFI(context);
    }

    boolean isNetworkAvailable(Context context) {
        // A null context or a missing connectivity service counts as no network instead of
        // throwing.
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm != null ? cm.getActiveNetworkInfo() : null;
        // Only a connected active network counts; one that is still connecting gives false.
        return network != null && network.isConnected();
    }

    /** Sends the ad's click event with this click type. */
    void reportStatus(long clickType) {
        // Without both an ad and a config the click event is dropped without any error.
        if (ad != null && config != null) {
            AdStatUtils.sendClickEvent("click", clickType, ad, config);
        }
    }

    /** A landing-page ad's URL to open, kept as its deep link. */
    void startWithUrl(String url) {
        // A new record on each call, so a repeated call replaces the earlier deep link instead of
        // editing it.
        deepLink = new StoreRecord();
        deepLink.openUrl = url;
    }

    /** Before a first start: file status not reported yet, and the first sized info is kept. */
    void prepare() {
        fileStatusReported = false;
        // The callback only forwards to setInfo, so the first sized info is stored the same way as
        // every other update.
        infoCallback = new InfoCallback() {
            @Override
            public void onDownloadInfo(DownloadInfo info) {
                setInfo(info);
            }
        };
    }

    void setInfo(DownloadInfo info) {
        this.info = info;
    }

    /** Hands a found task's status to the listeners, as status messages are. */
    void handleInfo(DownloadInfo info, DownloadStore store, Map<Integer, AdListener> listeners) {
        if (info == null) {
            return;
        }
        setInfo(info);
        // The store is updated before the loop, so every listener gets the same refreshed store.
        store.update(info);
        // The mapped status is checked first; only when it is neither 1 nor 2 do the raw codes -4,
        // -1 and -3 choose the callback, and any other code reaches no listener. For example, a
        // raw -3 calls onInstalled if the ad's package is installed and onFinished if it is not.
        int status = StatusMapper.mapStatus(info.getStatus());
        for (AdListener listener : listeners.values()) {
            if (status == 1) {
                listener.onDownloadActive(store);
            } else if (status == 2) {
                listener.onPaused(store);
            } else if (info.getStatus() == -4) {
                listener.onIdle();
            } else if (info.getStatus() == -1) {
                listener.onFailed(store);
            } else if (info.getStatus() == -3) {
                // Checked again for each listener; with no ad, or the package absent from the
                // device, the listener gets onFinished.
                if (ad != null && AdUtils.isAppInstalled(EventManager.getContext(), ad.getPackageName())) {
                    listener.onInstalled(store);
                } else {
                    listener.onFinished(store);
                }
            }
        }
    }

    /** Posts every download status to the controller's handler as message 3. */
    static final class HandlerProgressListener implements ProgressListener {
        private final MainThreadHandler handler;

        HandlerProgressListener(MainThreadHandler handler) {
            this.handler = handler;
        }

        private void post(DownloadInfo info) {
            // Every callback posts the same code 3 with the info as the message object, so the
            // handler reads the event from the info's status, not from the message.
            Message msg = handler.obtainMessage(3, info);
            handler.sendMessage(msg);
        }

        @Override
        public void onPrepare(DownloadInfo info) {
            post(info);
        }

        @Override
        public void onStart(DownloadInfo info) {
            post(info);
        }

        @Override
        public void onProgress(DownloadInfo info) {
            post(info);
        }

        @Override
        public void onCompleted(DownloadInfo info) {
            post(info);
        }

        @Override
        public void onPaused(DownloadInfo info) {
            post(info);
        }

        @Override
        public void onFailed(DownloadInfo info, DownloadException e) {
            // The exception is not posted; only the info goes to the handler.
            post(info);
        }

        @Override
        public void onCanceled(DownloadInfo info) {
            post(info);
        }

        @Override
        public void onSuccessful(DownloadInfo info) {
            post(info);
        }

        @Override
        public void onRetry(DownloadInfo info) {
            post(info);
        }

        @Override
        public void onRetryDelay(DownloadInfo info, DownloadException e) {
            post(info);
        }

        @Override
        public void onCompletedWithError(DownloadInfo info, DownloadException e) {
            post(info);
        }
    }

    /** Goes on only when the network suits the ad: Wi-Fi for an ad that needs it. */
    static final class StartCallback implements ActionCallback {
        private final DownloadTask task;
        private final ActionCallback callback;

        StartCallback(DownloadTask task, ActionCallback callback) {
            this.task = task;
            this.callback = callback;
        }

        @Override
        public void onReady() {
            // Only an ad that needs Wi-Fi is checked, and with the app context at the time onReady
            // runs; with no ad, or no such need, any network passes.
            if (task.ad != null && task.ad.isNeedWifi() && !task.isWifiNetwork(EventManager.getContext())) {
                callback.onError("no wifi");
                return;
            }
            callback.onReady();
        }

        @Override
        public void onError(String msg) {
            callback.onError(msg);
        }
    }

    /** Keeps the ad task's info in step with the download's results. */
    static final class DownloadInterceptor implements DownloadCallbackListener {
        private final DownloadTask task;

        DownloadInterceptor(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void onResult(DownloadInfo info, DownloadException e, int status) {
            // The exception and status are ignored; the info is kept even when the result is a
            // failure.
            task.setInfo(info);
        }
    }

    /** The storage permission's answer: granted goes on, denied stops with an error. */
    static final class PermissionResult implements PermissionHelper.Result {
        private final DownloadTask task;
        private final ActionCallback callback;

        PermissionResult(DownloadTask task, ActionCallback callback) {
            this.task = task;
            this.callback = callback;
        }

        @Override
        public void onResult(boolean granted) {
            if (granted) {
                callback.onReady();
            } else {
                callback.onError("permission denied: " + task.ad.getUrl());
            }
        }
    }
}
