/*
 * A pausable countdown. A java.util.Timer fires every interval milliseconds on its own thread,
 * recomputes remaining from scheduled execution times, and posts onTick and onFinish to the
 * Handler made at construction, so callbacks run on that Handler's thread. state and timer
 * together guard start, pause, resume and finish. Pausing keeps remaining, and the next task works
 * out its base time from it, so a resume carries on the count.
 */
package com.ap.android.trunk.sdk.ad.utils;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public final class CountTimer {
    /**
     * 计时器回调
     */
    public interface TimerCallback {
        // 一次计时结束
        void onTick(long remaining);

        // 计时器停止
        void onFinish();
    }

    /**
     * 计时器状态
     */
    public enum TimerState {
        START, PAUSE, FINISH
    }

    /**
     * Read when each posted Runnable runs, not when it was posted; with no listener, ticks and
     * finish are still computed but nobody is told.
     */
    TimerCallback listener;
    /**
     * Created in the constructor, so the constructing thread needs a Looper and receives all the
     * callbacks.
     */
    Handler handler;
    private Timer timer;

    TimerState state = TimerState.FINISH;
    /**
     * remaining can go below zero, because the last tick is computed after the time has passed;
     * onTick may then report a negative value just before onFinish.
     */
    long duration, remaining;
    private long interval;

    /**
     * Leaves duration and remaining at 0; interval uses the default 200 ms.
     */
    public CountTimer() {
        this.interval = 200;
        handler = new Handler();
    }

    public CountTimer(long duration) {
        this.duration = duration;
        this.remaining = duration;
        this.interval = 200;
        handler = new Handler();
    }

    /**
     * 开始或重新开始
     */
    public final void start() {
        // Both checks stop a second Timer from being scheduled while one is running; the first
        // task runs at once, with delay 0.
        if (this.timer != null || this.state == TimerState.START) {
            return;
        }
        this.timer = new Timer();
        this.timer.scheduleAtFixedRate(this.createTask(), 0, interval);
        this.state = TimerState.START;
    }

    /**
     * 暂停
     */
    public final void pause() {
        // Cancels the Timer but keeps remaining, which resume's new task uses as its starting
        // point.
        if (this.timer == null || this.state != TimerState.START) {
            return;
        }
        this.stopTimer();
        this.state = TimerState.PAUSE;
    }

    /**
     * 继续
     */
    public final void resume() {
        // Only a paused timer resumes; calling this from START or FINISH does nothing.
        if (this.state == TimerState.PAUSE) {
            this.start();
        }
    }

    /**
     * 是否正在执行
     *
     * @return 是否正在执行
     */
    private boolean isRunning() {
        return this.state == TimerState.START;
    }

    /**
     * 是否已经结束
     *
     * @return 是否已经结束
     */
    private boolean isFinished() {
        return this.state == TimerState.FINISH;
    }

    /**
     * 结束
     */
    public final void finish() {
        // A null timer means the timer is already paused or finished, so a second finish, or a
        // finish after pause, posts no onFinish.
        if (this.timer == null) {
            return;
        }
        this.stopTimer();
        this.state = TimerState.FINISH;
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * 重置
     */
    private void reset() {
        if (this.timer != null) {
            this.stopTimer();
        }
        this.remaining = this.duration;
        this.state = TimerState.FINISH;
    }

    /**
     * 停止计时器
     */
    private void stopTimer() {
        // Can be called from the timer's own thread through finish; cancel lets the running task
        // complete and stops later runs.
        this.timer.cancel();
        this.timer.purge();
        this.timer = null;
    }

    /**
     * 获取定时器任务
     *
     * @return 定时器任务
     */
    private TimerTask createTask() {
        TimerTask timerTask = new TimerTask() {

            private long baseTime = -1;

            @Override
            public void run() {
                // The first run fixes baseTime so that time already used counts. Example: duration
                // 5000 and remaining 3000 after a pause give baseTime = T - 2000 for a first run
                // at T. At T + 200 the next run sets remaining = 5000 - 2200 = 2800.
                if (baseTime < 0) {
                    baseTime = scheduledExecutionTime() - (duration - remaining);
                    handler.post(new Runnable() {
                        public void run() {
                            if (listener != null) {
                                listener.onTick(remaining);
                            }
                        }
                    });
                } else {
                    // Uses scheduledExecutionTime rather than the current time, so late runs do
                    // not pile up error in the count.
                    remaining = duration - (scheduledExecutionTime() - baseTime);
                    handler.post(new Runnable() {
                        public void run() {
                            if (listener != null) {
                                listener.onTick(remaining);
                            }
                        }
                    });
                    // finish is called from the timer thread; its onFinish is posted after the
                    // last onTick, so the Handler delivers the two in that order.
                    if (remaining <= 0) {
                        finish();
                    }
                }
            }
        };
        return timerTask;
    }

    /**
     * Set the time duration
     *
     * @param duration
     */
    private void setDuration(long duration) {
        this.duration = duration;
        this.remaining = duration;
    }

    /**
     * Set the time interval between updates
     *
     * @param interval
     */
    private void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Set the listener to receive updates
     *
     * @param listener
     */
    private void setListener(TimerCallback listener) {
        this.listener = listener;
    }

    private long getRemaining() {
        return this.remaining;
    }

    private TimerState getState() {
        return state;
    }
}
