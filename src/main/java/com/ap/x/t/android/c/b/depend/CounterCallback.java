package com.ap.x.t.android.c.b.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder twin of cache.model.CounterSource. The stub is an in-process binder: asInterface hands back
 * the object that lives in this process, or null.
 */
public interface CounterCallback extends IInterface {
    int count(long value) throws RemoteException;

    abstract class Stub extends Binder implements CounterCallback {
        private static final String DESCRIPTOR = "com.ap.x.t.android.socialbase.downloader.depend.CounterCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CounterCallback asInterface(IBinder obj) {
            return obj == null ? null : (CounterCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
