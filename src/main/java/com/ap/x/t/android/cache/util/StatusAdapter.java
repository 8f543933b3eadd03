/*
 * Lets a DownloadStatusCallback act as a DownloadProgressListener by forwarding isEnabled.
 */
package com.ap.x.t.android.cache.util;

import android.os.RemoteException;

import com.ap.x.t.android.c.b.depend.DownloadProgressListener;
import com.ap.x.t.android.c.b.depend.DownloadStatusCallback;

/**
 * This is the receiving side of wrapFlagSource.
 */
final class StatusAdapter implements DownloadProgressListener {
    final DownloadStatusCallback remote;

    StatusAdapter(DownloadStatusCallback remote) {
        this.remote = remote;
    }

    @Override
    public boolean isEnabled() {
        try {
            return remote.isEnabled();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Reached only after a RemoteException, which reports the status as disabled.
        return false;
    }
}
