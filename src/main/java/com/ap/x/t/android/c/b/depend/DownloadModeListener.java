package com.ap.x.t.android.c.b.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ap.x.t.android.c.b.exception.DownloadException;
import com.ap.x.t.android.c.b.model.DownloadInfo;

/**
 * Binder twin of DownloadCallbackListener. The stub is an in-process binder: asInterface hands back
 * the object that lives in this process, or null.
 */
public interface DownloadModeListener extends IInterface {
    void onResult(DownloadInfo info, DownloadException e, int status) throws RemoteException;

    abstract class ResultCallbackStub extends Binder implements DownloadModeListener {
        private static final String DESCRIPTOR = "com.ap.x.t.android.socialbase.downloader.depend.DownloadModeListener";

        public ResultCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DownloadModeListener asInterface(IBinder obj) {
            return obj == null ? null : (DownloadModeListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
