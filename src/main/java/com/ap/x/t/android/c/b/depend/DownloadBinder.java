package com.ap.x.t.android.c.b.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder twin of DownloadStatusListener. The stub is an in-process binder: asInterface hands back
 * the object that lives in this process, or null.
 */
public interface DownloadBinder extends IInterface {
    android.net.Uri buildUri(String scheme, String ssp) throws RemoteException;

    abstract class Stub extends Binder implements DownloadBinder {
        private static final String DESCRIPTOR = "com.ap.x.t.android.socialbase.downloader.depend.DownloadBinder";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DownloadBinder asInterface(IBinder obj) {
            return obj == null ? null : (DownloadBinder) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
