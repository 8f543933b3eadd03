package com.ap.x.t.android.c.b.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder twin of DownloadProgressListener. The stub is an in-process binder: asInterface hands back
 * the object that lives in this process, or null.
 */
public interface DownloadStatusCallback extends IInterface {
    boolean isEnabled() throws RemoteException;

    abstract class Stub extends Binder implements DownloadStatusCallback {
        private static final String DESCRIPTOR = "com.ap.x.t.android.socialbase.downloader.depend.DownloadStatusCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DownloadStatusCallback asInterface(IBinder obj) {
            return obj == null ? null : (DownloadStatusCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
