/*
 * Declares the eleven ProgressListener callbacks again, each able to throw RemoteException, so
 * that a task's status listener can travel as a binder object. The nested Stub attaches itself
 * under DESCRIPTOR when it is built, and that attachment is what lets asInterface find it.
 */
package com.ap.x.t.android.c.b.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ap.x.t.android.c.b.exception.DownloadException;
import com.ap.x.t.android.c.b.model.DownloadInfo;

/**
 * Binder twin of ProgressListener. The stub is an in-process binder: asInterface hands back
 * the object that lives in this process, or null.
 */
public interface IDownloadAidlListener extends IInterface {
    void onPrepare(DownloadInfo info) throws RemoteException;

    void onStart(DownloadInfo info) throws RemoteException;

    void onProgress(DownloadInfo info) throws RemoteException;

    void onCompleted(DownloadInfo info) throws RemoteException;

    void onPaused(DownloadInfo info) throws RemoteException;

    void onFailed(DownloadInfo info, DownloadException e) throws RemoteException;

    void onCanceled(DownloadInfo info) throws RemoteException;

    void onSuccessful(DownloadInfo info) throws RemoteException;

    void onRetry(DownloadInfo info) throws RemoteException;

    void onRetryDelay(DownloadInfo info, DownloadException e) throws RemoteException;

    void onCompletedWithError(DownloadInfo info, DownloadException e) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadAidlListener {
        private static final String DESCRIPTOR = "com.ap.x.t.android.socialbase.downloader.depend.IDownloadAidlListener";

        public Stub() {
            // Without this attach, queryLocalInterface on the stub would return null and
            // asInterface could not give back the object.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadAidlListener asInterface(IBinder obj) {
            // queryLocalInterface returns an object only when a binder in this process attached
            // one under DESCRIPTOR, so a proxy for a binder in another process yields null here.
            return obj == null ? null : (IDownloadAidlListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
