package com.ap.android.trunk.sdk.ad.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Ticks every 100 ms until millisInFuture has elapsed on the elapsedRealtime clock. The Handler
 * binds to the Looper of the constructing thread, so construct on a thread with a Looper.
 */
public abstract class CountDownTimer {

    private String TAG = "CountDownTimer";

    /**
     * The interval in millis that the user receives callbacks
     */
    final long countDownInterval;

    /**
     * boolean representing if the timer was cancelled
     */
    boolean cancelled = false;

    /**
     * elapsed realtime in millis when the timer will stop
     */
    long stopTimeInFuture;

    private final long millisInFuture;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     */
    public CountDownTimer(long millisInFuture) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = 100l;
    }

    /**
     * Cancel the countdown.
     */
    public synchronized final void cancel() {
        // Removing queued messages stops future ticks. The flag also stops a message that is
        // already being handled.
        cancelled = true;
        mHandler.removeMessages(MSG);
    }

    /**
     * Start the countdown.
     */
    public synchronized final CountDownTimer start() {
        cancelled = false;
        // A non-positive duration calls onFinish right away on the caller's thread, with no ticks.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }


    /**
     * Callback fired on regular interval.
     */
    public abstract void onTick();

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();


    private static final int MSG = 1;


    // handles counting down
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Shares the lock with start() and cancel(), so a cancel cannot interleave with a
            // tick.
            synchronized (CountDownTimer.this) {
                if (cancelled) {
                    return;
                }

                final long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick();

                    // take into account user's onTick taking time to execute
                    long tickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                    long delay;

                    // Last partial tick: 40 ms left and a 10 ms onTick gives a 30 ms delay.
                    if (millisLeft < countDownInterval) {
                        delay = millisLeft - tickDuration;
                        if (delay < 0) delay = 0;
                    } else {
                        // A 30 ms onTick gives a 70 ms delay. A 250 ms onTick gives -150, which
                        // steps up to 50.
                        delay = countDownInterval - tickDuration;
                        // special case: user's onTick took more than interval to
                        // complete, skip to next interval
                        while (delay < 0) delay += countDownInterval;
                    }
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
