package com.ap.x.t.ipc;

/**
 * Told when what it waits for is ready.
 */
public interface Callback {
    void notifyReady();
}
