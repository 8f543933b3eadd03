package com.ap.x.t.d.worker;

/**
 * A result that is reported as an event.
 */
public interface AdResult {
    String getEvent();
}
