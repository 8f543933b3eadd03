package com.ap.x.t.android.c.b.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder twin of DownloadNetworkListener, JSON as text. The stub is an in-process binder:
 * asInterface hands back the object that lives in this process, or null.
 */
public interface IDownloadAidlMonitorDepend extends IInterface {
    void reportMonitorInfo(String json) throws RemoteException;

    String getMonitorInfo() throws RemoteException;

    abstract class Stub extends Binder implements IDownloadAidlMonitorDepend {
        private static final String DESCRIPTOR = "com.ap.x.t.android.socialbase.downloader.depend.IDownloadAidlMonitorDepend";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadAidlMonitorDepend asInterface(IBinder obj) {
            return obj == null ? null : (IDownloadAidlMonitorDepend) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
