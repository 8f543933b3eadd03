/*
 * Runs one splash load so that exactly one outcome reaches the callback: the server answer (a
 * splash item or an error message) or the timeout, which arrives as message 2 on the main-thread
 * handler. Every path goes through finish, which claims the task atomically, cancels the pending
 * timeout and reports the load event before the callback hears anything.
 */
package com.ap.x.t.ipc.core.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ap.x.t.ipc.AdLoader;
import com.ap.x.t.ipc.AdRequest;
import com.ap.x.t.ipc.core.AdErrorCodes;
import com.ap.x.t.ipc.core.AdProvider;
import com.ap.x.t.ipc.core.MaterialMeta;
import com.ap.x.t.ipc.core.ServiceRegistry;
import com.ap.x.t.ipc.core.model.AdItemInfo;
import com.ap.x.t.ipc.core.model.RequestInfo;
import com.ap.x.t.ipc.stats.event.TimedReportEvent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One splash load: the request goes to the server while message 2 waits for the timeout; whichever
 * comes first finishes the task, and the load event is reported with the outcome (code 0 loaded,
 * 2 timed out, else the error) and its duration.
 */
public final class AdLoadTask implements Handler.Callback {
    private static final int MSG_TIMEOUT = 2;

    public final Context context;
    public final String slotId;
    public AdRequest request;
    public AdLoader.FeedLoadCallback callback;
    /**
     * finish succeeds only when this flips from false to true; it starts as true, so it must be
     * set to false before the task starts, or no outcome is delivered or reported.
     */
    public final AtomicBoolean finished = new AtomicBoolean(true);
    /**
     * Bound to the main looper, so the timeout arrives on the main thread through handleMessage.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), this);
    public RequestInfo requestInfo;
    public TimedReportEvent loadEvent;

    private AdLoadTask(Context context, String slotId) {
        this.context = context;
        this.slotId = slotId;
    }

    public static AdLoadTask create(Context context, String slotId) {
        return new AdLoadTask(context, slotId);
    }

    public void load() {
        ServiceRegistry.getAdProvider(slotId).requestAd(request, null, 3, new AdProvider.LoadCallback() {
            @Override
            public void onError(int errorCode, String message) {
                if (finish(errorCode)) {
                    callback.deliver(message);
                }
            }

            @Override
            public void onSuccess(AdItemInfo info) {
                MaterialMeta valid = null;
                for (int i = 0; info.ads != null && i < info.ads.size() && valid == null; i++) {
                    if (info.ads.get(i).isValid()) {
                        valid = info.ads.get(i);
                    }
                }
                // Example: no ads or a null list gives NO_AD; ads that are all invalid give
                // NO_VALID_AD; any valid ad gives 0, and the first valid one becomes the splash
                // item.
                int code = info.ads == null || info.ads.isEmpty() ? AdErrorCodes.NO_AD : valid == null ? AdErrorCodes.NO_VALID_AD : 0;
                if (finish(code)) {
                    if (code == 0) {
                        callback.onSuccess(new SplashAdItem(context, valid));
                    } else {
                        callback.deliver(AdErrorCodes.getMessage(code));
                    }
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The timeout is reported with code 2, the same number as the message.
        if (msg.what == MSG_TIMEOUT && finish(MSG_TIMEOUT)) {
            callback.onTimeout();
        }
        return true;
    }

    /**
     * False when the task had already finished.
     */
    private boolean finish(int code) {
        if (!finished.compareAndSet(false, true)) {
            return false;
        }
        // Drops a timeout that is still queued, so it cannot fire after the answer.
        handler.removeMessages(MSG_TIMEOUT);
        if (loadEvent != null) {
            loadEvent.setCode(code);
            loadEvent.label = "load";
            // Duration is in milliseconds from the event's start; timestamp is in seconds.
            loadEvent.duration = System.currentTimeMillis() - loadEvent.startTime;
            loadEvent.timestamp = System.currentTimeMillis() / 1000L;
            ServiceRegistry.getEventDispatcher(slotId).dispatch(loadEvent);
        }
        return true;
    }
}
