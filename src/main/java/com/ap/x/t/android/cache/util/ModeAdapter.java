/*
 * Lets a DownloadModeListener, whose calls may throw RemoteException, act as a
 * DownloadCallbackListener. onResult passes info, exception and status on unchanged; a
 * RemoteException is printed and dropped, so the caller never sees it.
 */
package com.ap.x.t.android.cache.util;

import android.os.RemoteException;

import com.ap.x.t.android.c.b.depend.DownloadCallbackListener;
import com.ap.x.t.android.c.b.depend.DownloadModeListener;
import com.ap.x.t.android.c.b.exception.DownloadException;
import com.ap.x.t.android.c.b.model.DownloadInfo;

/**
 * This is the receiving side of wrapResultCallback.
 */
final class ModeAdapter implements DownloadCallbackListener {
    final DownloadModeListener remote;

    ModeAdapter(DownloadModeListener remote) {
        this.remote = remote;
    }

    @Override
    public void onResult(DownloadInfo info, DownloadException e, int status) {
        try {
            remote.onResult(info, e, status);
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }
}
