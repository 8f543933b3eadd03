/*
 * Passes each message handled on the given looper's thread to one callback; with a null callback
 * messages are dropped. The thread is the looper's, whichever looper is passed in.
 */
package com.ap.x.t.android.download.core.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler that hands every message to its callback.
 */
public final class MainThreadHandler extends Handler {
    public interface MessageCallback {
        void onMessage(Message msg);
    }

    private final MessageCallback callback;

    public MainThreadHandler(Looper looper, MessageCallback callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (callback != null) {
            callback.onMessage(msg);
        }
    }
}
