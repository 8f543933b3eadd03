package com.ap.x.t.android.cache.model;

/**
 * Gives a count for a value (a task's holder slot "config"; crosses processes as CounterCallback).
 */
public interface CounterSource {
    int count(long value);
}
