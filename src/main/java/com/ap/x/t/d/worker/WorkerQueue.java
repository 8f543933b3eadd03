/*
 * Drives an AdLoaderPolicy thread by passing messages to it. start launches the thread, builds a
 * Handler on its looper with the policy as callback, and queues message 5. post then queues each
 * item as message 1, and stop quits the thread and drops queued messages. Items posted before
 * start or after stop are dropped. A thread starts only once, so start after stop has no effect.
 * The nested no-op subclass is a shared instance whose methods do nothing.
 */
package com.ap.x.t.d.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.ap.x.t.ipc.core.AdProvider;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * WorkerQueue
 *
 *
 *  @param <T> the type parameter
 */
public class WorkerQueue<T> {
    private AdLoaderPolicy<T> thread;
    /**
     * Volatile because post and stop can run on threads other than the one that called start.
     */
    private volatile Handler handler;
    private AtomicBoolean started;
    private String tag;

    /**
     * Instantiates a new WorkerQueue.
     *
     * @param itemQueue     the itemQueue
     * @param adProvider    the adProvider
     * @param adStrategy the adStrategy
     * @param condition     the condition
     * @param tag           the tag
     */
    public WorkerQueue(ItemQueue<T> itemQueue, AdProvider<T> adProvider,
                                 AdLoaderPolicy.AdStrategy adStrategy,
                                 AdLoaderPolicy.PolicyCondition condition,
                                 String tag) {
        this.tag = tag;
        this.thread = new AdLoaderPolicy<>(itemQueue, adProvider, adStrategy, condition, tag);
        this.started = new AtomicBoolean(false);
    }

    /**
     * Leaves thread and started null, so subclasses built with it must override start, stop and
     * post.
     */
    WorkerQueue() {

    }

    /**
     * Start.
     */
    public synchronized void start() {
        // started is null only after the no-argument constructor, in which case nothing is
        // launched.
        if (started != null && started.get()) {
            return;
        }
        // Returns when the thread is no longer new, so a thread that has been started is
        // never started again.
        if (thread.getState() != Thread.State.NEW) {
            return;
        }
        if (started != null) {
            thread.start();
            Looper threadLooper = thread.getLooper();
            handler = new Handler(threadLooper, thread);
            started.set(true);
            // Queued before started can be seen by post, so message 5 is handled ahead of every
            // item.
            Message message = handler.obtainMessage();
            message.what = 5;
            handler.sendMessage(message);
        }
    }

    /**
     * Stop.
     */
    public void stop() {
        // Cleared first so post stops queuing while the thread shuts down; removing with a null
        // token drops all pending messages.
        started.set(false);
        thread.quit();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Post.
     *
     * @param item the item
     */
    public void post(@NonNull T item) {
        if (started.get()) {
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = item;
            handler.sendMessage(message);
        }
    }

    /**
     * Shared no-op queue built by double-checked locking; the volatile field keeps other threads
     * from seeing a half-built instance.
     */
    public static class DisabledWorkerQueue extends WorkerQueue {
        private static volatile DisabledWorkerQueue INSTANCE;

        public static DisabledWorkerQueue getInstance() {
            if (INSTANCE == null) {
                synchronized (DisabledWorkerQueue.class) {
                    if (INSTANCE == null) {
                        INSTANCE = new DisabledWorkerQueue();
                    }
                }
            }
            return INSTANCE;
        }

        DisabledWorkerQueue() {

        }

        @Override
        public final synchronized void start() {

        }

        @Override
        public final void stop() {

        }

        @Override
        public final void post(@NonNull Object item) {

        }
    }
}
