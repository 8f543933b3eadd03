/*
 * Lets a RetryDelayTimeCalculator act as DownloadCallbackSettings by passing both arguments on
 * unchanged; a RemoteException is printed and not rethrown.
 */
package com.ap.x.t.android.cache.util;

import android.os.RemoteException;

import com.ap.x.t.android.c.b.depend.RetryDelayTimeCalculator;
import com.ap.x.t.android.cache.model.DownloadCallbackSettings;

/**
 * This is the receiving side of wrapOffsetProvider.
 */
final class RetryDelayAdapter implements DownloadCallbackSettings {
    final RetryDelayTimeCalculator remote;

    RetryDelayAdapter(RetryDelayTimeCalculator remote) {
        this.remote = remote;
    }

    @Override
    public long calculateDelay(int retryIndex, int baseDelayMs) {
        try {
            return remote.calculateDelay(retryIndex, baseDelayMs);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Reached only after a RemoteException: the delay then falls back to 0.
        return 0;
    }
}
