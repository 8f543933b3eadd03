package com.ap.x.t.d.listener;

import android.support.annotation.MainThread;

/**
 * 提供一个String的监听器，主要是在内部提供
 */
public interface StringListener {
    /**
     * Deliver void.
     *
     * 返回String
     *
     * @param value the value
     */
    @MainThread
    void deliver(String value);
}
