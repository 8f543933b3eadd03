package com.ap.x.t.android.cache.model;

import android.os.IBinder;

/**
 * Told when the separate download service connects (with its binder) and when it drops.
 */
public interface ServiceConnectionListener {
    void onServiceConnected(IBinder service);

    void onServiceDisconnected();
}
