/*
 * Converts download-task objects between local interfaces and binder Stub forms, in both
 * directions. wrapSessionConfig turns a DownloadTaskHolder into a DownloadTaskBinder whose getters
 * wrap the holder's fields through the local-to-binder helpers. toSessionConfig reads each getter
 * of such a binder and wraps the results back into local adapters. Local-to-binder wrappers
 * forward calls directly; binder-to-local wrappers catch RemoteException, print it, and return
 * false or null where a value is expected. Every wrapper and both conversions return null for null
 * input, so absent parts stay absent, and the only shared state is mainHandler.
 */
package com.ap.x.t.android.cache.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ap.x.t.android.cache.model.CounterSource;
import com.ap.x.t.android.cache.model.DownloadCallbackSettings;
import com.ap.x.t.android.c.b.depend.CounterCallback;
import com.ap.x.t.android.c.b.depend.DownloadBinder;
import com.ap.x.t.android.c.b.depend.DownloadCallback;
import com.ap.x.t.android.c.b.depend.DownloadCallbackListener;
import com.ap.x.t.android.c.b.depend.DownloadModeListener;
import com.ap.x.t.android.c.b.depend.DownloadNetworkListener;
import com.ap.x.t.android.c.b.depend.DownloadNotificationEventListener;
import com.ap.x.t.android.c.b.depend.DownloadNotificationListener;
import com.ap.x.t.android.c.b.depend.DownloadProgressListener;
import com.ap.x.t.android.c.b.depend.DownloadStatusCallback;
import com.ap.x.t.android.c.b.depend.DownloadStatusListener;
import com.ap.x.t.android.c.b.depend.IDownloadAidlListener;
import com.ap.x.t.android.c.b.depend.IDownloadAidlMonitorDepend;
import com.ap.x.t.android.c.b.depend.ProcessCallback;
import com.ap.x.t.android.c.b.depend.ProgressListener;
import com.ap.x.t.android.c.b.depend.RetryDelayTimeCalculator;
import com.ap.x.t.android.c.b.exception.DownloadException;
import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.c.b.model.DownloadTaskBinder;
import com.ap.x.t.android.c.b.model.DownloadTaskHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers come in pairs: wrapListener with wrapTransferListener, wrapEventSink with
 * wrapEventListener, wrapUriBuilder with wrapUriProvider, and wrapStatusListener with
 * wrapProcessCallback.
 */
public final class StubAdapters {
    /**
     * Bound to the main looper when the class is first used, and shared by every wrapListener
     * binder built with mainThread set. Posted callbacks run on the main thread in the order they
     * were posted.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Wraps a config as a proxy.
     */
    public static DownloadTaskBinder wrapSessionConfig(final DownloadTaskHolder holder) {
        // The getters below read the holder's fields at call time, so later changes to the holder
        // are seen, and each call builds a fresh wrapper.
        if (holder == null) return null;
        // The anonymous Stub keeps a reference to holder, so every getter works on this one holder
        // instance.
        return new DownloadTaskBinder.Stub() {
            @Override
            public DownloadInfo getDownloadInfo() {
                // toSessionConfig feeds this value to the DownloadTaskHolder constructor.
                return holder.downloadInfo;
            }

            @Override
            public CounterCallback getStatusCallback() {
                // holder.config maps to getStatusCallback, and toSessionConfig reads it back into
                // config through RemoteCounterAdapter. The two methods must keep the same
                // field-to-getter pairing.
                return StubAdapters.wrapCounter(holder.config);
            }

            @Override
            public IDownloadAidlListener getPrimaryListener() {
                // Primary and tertiary listeners are dispatched on the main thread; the secondary
                // listener runs on the calling thread.
                return StubAdapters.wrapListener(holder.primaryListener, true);
            }

            @Override
            public IDownloadAidlListener getSecondaryListener() {
                // A false flag means the secondary listener runs on whichever thread delivers the
                // binder call.
                return StubAdapters.wrapListener(holder.secondaryListener, false);
            }

            @Override
            public IDownloadAidlListener getTertiaryListener() {
                // Tertiary uses main-thread dispatch, like the primary listener.
                return StubAdapters.wrapListener(holder.tertiaryListener, true);
            }

            @Override
            public DownloadNotificationEventListener getNotificationListener() {
                // progressListener travels through the notification getter, and toSessionConfig
                // reads it back into progressListener.
                return StubAdapters.wrapEventSink(holder.progressListener);
            }

            @Override
            public DownloadStatusCallback getProgressListener() {
                // retryListener travels through getProgressListener and returns to retryListener
                // via StatusAdapter.
                return StubAdapters.wrapFlagSource(holder.retryListener);
            }

            @Override
            public DownloadModeListener getRetryListener() {
                // notificationListener travels through getRetryListener and returns to
                // notificationListener via ModeAdapter.
                return StubAdapters.wrapResultCallback(holder.notificationListener);
            }

            @Override
            public IDownloadAidlMonitorDepend getModeConstants() {
                // networkListener crosses as a string-based monitor, and JsonStringAdapter turns
                // it back into JSON objects on the other side.
                return StubAdapters.wrapJsonSource(holder.networkListener);
            }

            @Override
            public RetryDelayTimeCalculator getRetryDelayCalculator() {
                // holder.state crosses as the delay calculator and is rebuilt through
                // RetryDelayAdapter.
                return StubAdapters.wrapOffsetProvider(holder.state);
            }

            @Override
            public DownloadBinder getNetworkListener() {
                // extraListener crosses as a DownloadBinder and is rebuilt by wrapUriProvider.
                return StubAdapters.wrapUriBuilder(holder.extraListener);
            }
        };
    }

    /**
     * Wraps a local listener as a binder; when mainThread is set, callbacks are posted to the main handler.
     */
    public static IDownloadAidlListener wrapListener(final ProgressListener listener, final boolean mainThread) {
        // Returning null lets wrapSessionConfig pass an absent listener straight through as a null
        // binder.
        if (listener == null) return null;
        return new IDownloadAidlListener.Stub() {
            @Override
            public void onPrepare(final DownloadInfo downloadInfo) {
                // With mainThread set, the binder call returns as soon as the runnable is queued,
                // before the listener runs. The final parameters are captured by the runnable.
                if (mainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPrepare(downloadInfo);
                        }
                    });
                } else {
                    // Runs synchronously on the caller's thread, so the binder call waits for the
                    // listener to finish.
                    listener.onPrepare(downloadInfo);
                }
            }

            // Each remaining callback repeats the onPrepare dispatch rule with its own listener
            // method.
            @Override
            public void onStart(final DownloadInfo downloadInfo) {
                if (mainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStart(downloadInfo);
                        }
                    });
                } else {
                    listener.onStart(downloadInfo);
                }
            }

            @Override
            public void onProgress(final DownloadInfo downloadInfo) {
                // With mainThread set, each onProgress call queues its own runnable, so the main
                // thread receives every update in order and none are merged.
                if (mainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(downloadInfo);
                        }
                    });
                } else {
                    listener.onProgress(downloadInfo);
                }
            }

            @Override
            public void onCompleted(final DownloadInfo downloadInfo) {
                if (mainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompleted(downloadInfo);
                        }
                    });
                } else {
                    listener.onCompleted(downloadInfo);
                }
            }

            @Override
            public void onPaused(final DownloadInfo downloadInfo) {
                if (mainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPaused(downloadInfo);
                        }
                    });
                } else {
                    listener.onPaused(downloadInfo);
                }
            }

            @Override
            public void onFailed(final DownloadInfo downloadInfo, final DownloadException e) {
                // Both the DownloadInfo and the exception are captured by the runnable, so the
                // listener sees this call's values even though it runs later.
                if (mainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(downloadInfo, e);
                        }
                    });
                } else {
                    listener.onFailed(downloadInfo, e);
                }
            }

            @Override
            public void onCanceled(final DownloadInfo downloadInfo) {
                if (mainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCanceled(downloadInfo);
                        }
                    });
                } else {
                    listener.onCanceled(downloadInfo);
                }
            }

            @Override
            public void onSuccessful(final DownloadInfo downloadInfo) {
                if (mainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccessful(downloadInfo);
                        }
                    });
                } else {
                    listener.onSuccessful(downloadInfo);
                }
            }

            @Override
            public void onRetry(final DownloadInfo downloadInfo) {
                if (mainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRetry(downloadInfo);
                        }
                    });
                } else {
                    listener.onRetry(downloadInfo);
                }
            }

            @Override
            public void onRetryDelay(final DownloadInfo downloadInfo, final DownloadException e) {
                if (mainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRetryDelay(downloadInfo, e);
                        }
                    });
                } else {
                    listener.onRetryDelay(downloadInfo, e);
                }
            }

            @Override
            public void onCompletedWithError(final DownloadInfo downloadInfo, final DownloadException e) {
                if (mainThread) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompletedWithError(downloadInfo, e);
                        }
                    });
                } else {
                    listener.onCompletedWithError(downloadInfo, e);
                }
            }
        };
    }

    /**
     * Forwards each notification call to the local sink unchanged, including its boolean result
     * and tag.
     */
    public static DownloadNotificationEventListener wrapEventSink(final DownloadNotificationListener sink) {
        if (sink == null) return null;
        return new DownloadNotificationEventListener.Stub() {
            @Override
            public void onNotificationEvent(int event, DownloadInfo downloadInfo, String tempPath, String title) {
                sink.onNotificationEvent(event, downloadInfo, tempPath, title);

            }

            @Override
            public boolean isNotificationEnabled(boolean mode) {
                return sink.isNotificationEnabled(mode);
            }

            @Override
            public String getTag() {
                return sink.getTag();
            }
        };
    }

    /**
     * Passes both ints through unchanged and returns the local calculator's delay.
     */
    public static RetryDelayTimeCalculator wrapOffsetProvider(final DownloadCallbackSettings calculator) {
        if (calculator == null) return null;
        return new RetryDelayTimeCalculator.Stub() {
            @Override
            public long calculateDelay(int configurable, int connectionSet) {
                return calculator.calculateDelay(configurable, connectionSet);
            }
        };
    }

    /**
     * Binder-to-local counterpart of wrapUriBuilder, used by toSessionConfig for extraListener.
     */
    public static DownloadStatusListener wrapUriProvider(final DownloadBinder builder) {
        if (builder == null) return null;
        return new DownloadStatusListener() {
            @Override
            public Uri buildUri(String scheme, String ssp) {
                // builder is a binder here, so the call can fail with RemoteException.
                try {
                    return builder.buildUri(scheme, ssp);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Reached only after a RemoteException, so callers must handle a null Uri.
                return null;
            }
        };
    }

    /**
     * Exposes a local Uri builder through a DownloadBinder Stub without catching anything.
     */
    public static DownloadBinder wrapUriBuilder(final DownloadStatusListener builder) {
        if (builder == null) return null;
        return new DownloadBinder.Stub() {
            @Override
            public Uri buildUri(String scheme, String ssp) {
                // Any runtime exception from the local builder propagates out of this Stub method.
                return builder.buildUri(scheme, ssp);
            }
        };
    }

    /**
     * Forwards the download info, exception and flags to the local callback as given.
     */
    public static DownloadModeListener wrapResultCallback(final DownloadCallbackListener callback) {
        if (callback == null) return null;
        return new DownloadModeListener.ResultCallbackStub() {
            @Override
            public void onResult(DownloadInfo downloadInfo, DownloadException e, int flags) {
                callback.onResult(downloadInfo, e, flags);
            }
        };
    }


    /**
     * Pairs with JsonStringAdapter: that side sends JSON as text, and this side parses it back
     * before calling the local listener.
     */
    public static IDownloadAidlMonitorDepend wrapJsonSource(final DownloadNetworkListener source) {
        if (source == null) return null;
        return new IDownloadAidlMonitorDepend.Stub() {
            @Override
            public void reportMonitorInfo(String message) {
                // Null or empty text is dropped without calling the source.
                if (!TextUtils.isEmpty(message)) {
                    try {
                        // Text that is not a valid JSON object raises JSONException, which is
                        // printed, and the message is dropped.
                        source.send(new JSONObject(message));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public String getMonitorInfo() {
                // Returned without parsing, so the text reaches the caller exactly as the local
                // source produced it.
                return source.getMonitorInfo();
            }
        };
    }

    /**
     * Exposes a CounterSource to the binder side; RemoteCounterAdapter handles the reverse
     * direction in toSessionConfig.
     */
    public static CounterCallback wrapCounter(final CounterSource counter) {
        if (counter == null) return null;
        return new CounterCallback.Stub() {
            @Override
            public int count(long url) {
                // The long argument is passed through unchanged and the int result is returned as
                // is.
                return counter.count(url);
            }
        };
    }

    /**
     * Forwards isEnabled unchanged; StatusAdapter wraps the reverse direction.
     */
    public static DownloadStatusCallback wrapFlagSource(final DownloadProgressListener flagSource) {
        if (flagSource == null) return null;
        return new DownloadStatusCallback.Stub() {
            @Override
            public boolean isEnabled() {
                return flagSource.isEnabled();
            }
        };
    }

    /**
     * Unwraps a proxy to produce a working config.
     */
    public static DownloadTaskHolder toSessionConfig(DownloadTaskBinder proxy) {
        if (proxy == null) {
            return null;
        }
        try {
            // DownloadInfo is fetched first because the holder's constructor takes it. Each later
            // getter is called once, in this order.
            DownloadTaskHolder holder = new DownloadTaskHolder(proxy.getDownloadInfo());
            CounterCallback statusCallback = proxy.getStatusCallback();
            // Each binder is wrapped only when its getter returned non-null, matching the
            // null-for-null rule of the wrap helpers.
            holder.config = statusCallback == null ? null : new RemoteCounterAdapter(statusCallback);
            // wrapTransferListener forwards on the caller's thread and posts nothing.
            holder.primaryListener = StubAdapters.wrapTransferListener(proxy.getPrimaryListener());
            holder.secondaryListener = StubAdapters.wrapTransferListener(proxy.getSecondaryListener());
            holder.tertiaryListener = StubAdapters.wrapTransferListener(proxy.getTertiaryListener());
            holder.progressListener = StubAdapters.wrapEventListener(proxy.getNotificationListener());
            DownloadStatusCallback progressListener = proxy.getProgressListener();
            // StatusAdapter, ModeAdapter, JsonStringAdapter and RetryDelayAdapter are built
            // directly here rather than through a static helper.
            holder.retryListener = progressListener == null ? null : new StatusAdapter(progressListener);
            DownloadModeListener retryListener = proxy.getRetryListener();
            holder.notificationListener = retryListener == null ? null : new ModeAdapter(retryListener);
            IDownloadAidlMonitorDepend monitorDepend = proxy.getModeConstants();
            holder.networkListener = monitorDepend == null ? null : new JsonStringAdapter(monitorDepend);
            // wrapUriProvider does its own null check, so no guard is needed here.
            holder.extraListener = StubAdapters.wrapUriProvider(proxy.getNetworkListener());
            RetryDelayTimeCalculator retryDelayCalculator = proxy.getRetryDelayCalculator();
            // RetryDelayAdapter is the binder-to-local pair of wrapOffsetProvider, used for
            // getRetryDelayCalculator.
            holder.state = retryDelayCalculator == null ? null : new RetryDelayAdapter(retryDelayCalculator);
            return holder;
        } catch (RemoteException e) {
            // A RemoteException from any getter abandons the partly built holder, and the method
            // then returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Local view of a notification binder; failures are printed and reported as a no-op, false, or
     * a null tag.
     */
    public static DownloadNotificationListener wrapEventListener(final DownloadNotificationEventListener listener) {
        if (listener == null) return null;
        return new DownloadNotificationListener() {
            @Override
            public void onNotificationEvent(int event, DownloadInfo downloadInfo, String tempPath, String title) {
                try {
                    listener.onNotificationEvent(event, downloadInfo, tempPath, title);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean isNotificationEnabled(boolean mode) {
                try {
                    return listener.isNotificationEnabled(mode);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // A failed call reads as notifications disabled.
                return false;
            }

            @Override
            public String getTag() {
                try {
                    return listener.getTag();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // A failed call yields a null tag.
                return null;
            }
        };
    }

    /**
     * Local-to-binder form of a process status sink; the status int is forwarded unchanged.
     */
    public static ProcessCallback wrapStatusListener(final DownloadCallback sink) {
        if (sink == null) return null;
        return new ProcessCallback.Stub() {
            @Override
            public void onProcessStatus(int status) {
                sink.onProcessStatus(status);
            }
        };
    }

    /**
     * Reverse of wrapStatusListener; a RemoteException is printed and the status is lost, with
     * nothing returned to report it.
     */
    public static DownloadCallback wrapProcessCallback(final ProcessCallback callback) {
        if (callback == null) return null;
        return new DownloadCallback() {
            @Override
            public void onProcessStatus(int status) {
                try {
                    callback.onProcessStatus(status);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Local view of an IDownloadAidlListener. Every callback forwards on the caller's thread and
     * catches RemoteException after printing it, so that exception never reaches the caller.
     */
    public static ProgressListener wrapTransferListener(final IDownloadAidlListener listener) {
        if (listener == null) return null;
        return new ProgressListener() {
            @Override
            public void onPrepare(DownloadInfo downloadInfo) {
                try {
                    // A RemoteException is printed and the event is dropped, and the caller
                    // carries on with its next step.
                    listener.onPrepare(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart(DownloadInfo downloadInfo) {
                try {
                    listener.onStart(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(DownloadInfo downloadInfo) {
                try {
                    listener.onProgress(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted(DownloadInfo downloadInfo) {
                try {
                    listener.onCompleted(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPaused(DownloadInfo downloadInfo) {
                try {
                    listener.onPaused(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(DownloadInfo downloadInfo, DownloadException e) {
                try {
                    // The catch variable is named re because e already holds the download
                    // exception being forwarded.
                    listener.onFailed(downloadInfo, e);
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
            }

            @Override
            public void onCanceled(DownloadInfo downloadInfo) {
                try {
                    listener.onCanceled(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccessful(DownloadInfo downloadInfo) {
                try {
                    listener.onSuccessful(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRetry(DownloadInfo downloadInfo) {
                try {
                    listener.onRetry(downloadInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRetryDelay(DownloadInfo downloadInfo, DownloadException e) {
                try {
                    listener.onRetryDelay(downloadInfo, e);
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
            }

            @Override
            public void onCompletedWithError(DownloadInfo downloadInfo, DownloadException e) {
                try {
                    listener.onCompletedWithError(downloadInfo, e);
                } catch (RemoteException re) {
                    re.printStackTrace();
                }
            }
        };
    }
}
