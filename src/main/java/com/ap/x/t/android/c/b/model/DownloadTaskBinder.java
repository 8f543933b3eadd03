/*
 * Binder interface that exposes one download task to another process: its DownloadInfo and ten
 * binder-backed objects, each fetched by its own getter. Proxy sends each call with only the
 * interface token and a transaction code from Stub's constants, then reads the answer.
 * Stub.onTransact maps the code to the concrete getter and writes the result. DownloadInfo travels
 * as a copy behind a presence marker, while each other object travels as a binder reference that
 * Proxy turns back into a typed object through that type's asInterface. Both sides must use the
 * same token, codes and reply layout, and every reply starts with the exception marker.
 */
package com.ap.x.t.android.c.b.model;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ap.x.t.android.c.b.depend.CounterCallback;
import com.ap.x.t.android.c.b.depend.DownloadBinder;
import com.ap.x.t.android.c.b.depend.DownloadModeListener;
import com.ap.x.t.android.c.b.depend.DownloadNotificationEventListener;
import com.ap.x.t.android.c.b.depend.DownloadStatusCallback;
import com.ap.x.t.android.c.b.depend.IDownloadAidlListener;
import com.ap.x.t.android.c.b.depend.IDownloadAidlMonitorDepend;
import com.ap.x.t.android.c.b.depend.RetryDelayTimeCalculator;

public interface DownloadTaskBinder extends IInterface {
    /**
     * Through Proxy, the result is a new object built from the reply, so changing it does not
     * affect the receiver's object. A null result stays null.
     */
    DownloadInfo getDownloadInfo() throws RemoteException;

    CounterCallback getStatusCallback() throws RemoteException;

    /**
     * These three getters return the same type and are told apart on the wire only by codes 3, 4
     * and 5.
     */
    IDownloadAidlListener getPrimaryListener() throws RemoteException;

    IDownloadAidlListener getSecondaryListener() throws RemoteException;

    IDownloadAidlListener getTertiaryListener() throws RemoteException;

    /**
     * Through Proxy, a null result on the receiver arrives as null, because this type's
     * asInterface returns null for a null binder.
     */
    DownloadNotificationEventListener getNotificationListener() throws RemoteException;

    DownloadStatusCallback getProgressListener() throws RemoteException;

    DownloadModeListener getRetryListener() throws RemoteException;

    /**
     * If the receiver's object lives in the caller's own process, Proxy hands back that local Stub
     * rather than another proxy.
     */
    RetryDelayTimeCalculator getRetryDelayCalculator() throws RemoteException;

    IDownloadAidlMonitorDepend getModeConstants() throws RemoteException;

    DownloadBinder getNetworkListener() throws RemoteException;

    /**
     * Receiving side. Codes 1 to 11 identify each getter on the wire, and Proxy uses the same
     * constants. Renumbering breaks any peer built with the old numbers.
     */
    abstract class Stub extends Binder implements DownloadTaskBinder {
        /**
         * Declared out of numeric order. The values 1 to 11 each appear once, so a new getter
         * needs 12 or higher to avoid a clash.
         */
        static final int TRANSACTION_getDownloadInfo = 1;
        static final int TRANSACTION_getNetworkListener = 11;
        static final int TRANSACTION_getNotificationListener = 6;
        static final int TRANSACTION_getPrimaryListener = 3;
        static final int TRANSACTION_getProgressListener = 7;
        static final int TRANSACTION_getRetryDelayCalculator = 9;
        static final int TRANSACTION_getRetryListener = 8;
        static final int TRANSACTION_getSecondaryListener = 4;
        static final int TRANSACTION_getStatusCallback = 2;
        static final int TRANSACTION_getTertiaryListener = 5;
        static final int TRANSACTION_getModeConstants = 10;

        public Stub() {
            // The same token string appears in every Proxy call and every enforceInterface check,
            // so all copies must stay identical.
            attachInterface(this, "com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
        }

        /**
         * Returning this lets a local Stub be written with writeStrongBinder and reach another
         * process as a binder.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Every getter case has the same shape: check the token, call the getter, write the
         * no-exception marker, then write the payload.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Stays null when a getter returns null, so writeStrongBinder sends a null binder.
            // Each case returns, so it is assigned at most once per call.
            IBinder binder = null;
            switch (code) {
                case TRANSACTION_getDownloadInfo:
                    // enforceInterface throws SecurityException when the caller's token differs,
                    // and it does so before the getter runs.
                    data.enforceInterface("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    DownloadInfo info = getDownloadInfo();
                    // Status is written first because Proxy calls readException before reading
                    // the payload.
                    reply.writeNoException();
                    if (info != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking this as a
                        // return value. The 1 or 0 before it tells Proxy whether an object
                        // follows.
                        info.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                // Interface results are sent as binder references rather than copied, so calls the
                // other process makes on them reach the object behind that binder.
                case TRANSACTION_getStatusCallback:
                    data.enforceInterface("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    CounterCallback statusCallback = getStatusCallback();
                    reply.writeNoException();
                    if (statusCallback != null) {
                        binder = statusCallback.asBinder();
                    }
                    // Writing a null binder is allowed, and the reader then gets null from
                    // readStrongBinder.
                    reply.writeStrongBinder(binder);
                    return true;
                // Codes 3, 4 and 5 call three getters that all return IDownloadAidlListener. Only
                // the code tells them apart.
                case TRANSACTION_getPrimaryListener:
                    data.enforceInterface("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    IDownloadAidlListener primaryListener = getPrimaryListener();
                    reply.writeNoException();
                    if (primaryListener != null) {
                        binder = primaryListener.asBinder();
                    }
                    reply.writeStrongBinder(binder);
                    return true;
                case TRANSACTION_getSecondaryListener:
                    data.enforceInterface("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    IDownloadAidlListener secondaryListener = getSecondaryListener();
                    reply.writeNoException();
                    if (secondaryListener != null) {
                        binder = secondaryListener.asBinder();
                    }
                    reply.writeStrongBinder(binder);
                    return true;
                case TRANSACTION_getTertiaryListener:
                    data.enforceInterface("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    IDownloadAidlListener tertiaryListener = getTertiaryListener();
                    reply.writeNoException();
                    if (tertiaryListener != null) {
                        binder = tertiaryListener.asBinder();
                    }
                    reply.writeStrongBinder(binder);
                    return true;
                // For a null listener, binder keeps its initial null here, because no earlier case
                // in this call assigned it.
                case TRANSACTION_getNotificationListener:
                    data.enforceInterface("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    DownloadNotificationEventListener notificationListener = getNotificationListener();
                    reply.writeNoException();
                    if (notificationListener != null) {
                        binder = notificationListener.asBinder();
                    }
                    reply.writeStrongBinder(binder);
                    return true;
                case TRANSACTION_getProgressListener:
                    data.enforceInterface("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    DownloadStatusCallback progressListener = getProgressListener();
                    reply.writeNoException();
                    if (progressListener != null) {
                        binder = progressListener.asBinder();
                    }
                    reply.writeStrongBinder(binder);
                    return true;
                case TRANSACTION_getRetryListener:
                    data.enforceInterface("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    DownloadModeListener retryListener = getRetryListener();
                    reply.writeNoException();
                    if (retryListener != null) {
                        binder = retryListener.asBinder();
                    }
                    reply.writeStrongBinder(binder);
                    return true;
                case TRANSACTION_getRetryDelayCalculator:
                    data.enforceInterface("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    RetryDelayTimeCalculator retryDelayCalculator = getRetryDelayCalculator();
                    reply.writeNoException();
                    if (retryDelayCalculator != null) {
                        binder = retryDelayCalculator.asBinder();
                    }
                    reply.writeStrongBinder(binder);
                    return true;
                case TRANSACTION_getModeConstants:
                    data.enforceInterface("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    IDownloadAidlMonitorDepend modeConstants = getModeConstants();
                    reply.writeNoException();
                    if (modeConstants != null) {
                        binder = modeConstants.asBinder();
                    }
                    reply.writeStrongBinder(binder);
                    return true;
                case TRANSACTION_getNetworkListener:
                    data.enforceInterface("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    DownloadBinder networkListener = getNetworkListener();
                    reply.writeNoException();
                    if (networkListener != null) {
                        binder = networkListener.asBinder();
                    }
                    reply.writeStrongBinder(binder);
                    return true;
                // Answers the platform's descriptor query with the same token, without calling any
                // getter.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    return true;
                // Other codes go to Binder, which handles its own system codes and returns false
                // for unknown ones.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side. Each getter writes only the token, since none takes arguments, and then
         * blocks until the receiver replies.
         */
        public static final class Proxy implements DownloadTaskBinder {
            /**
             * Remote binder that all eleven calls go to. It is fixed at construction.
             */
            private IBinder binder;

            public Proxy(IBinder obj) {
                this.binder = obj;
            }

            public final IBinder asBinder() {
                return this.binder;
            }

            public final DownloadInfo getDownloadInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Filled inside try and returned after finally, so the object is fully read before
                // the reply parcel is recycled.
                DownloadInfo downloadInfo;
                try {
                    data.writeInterfaceToken("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    // Flags 0 make a blocking two-way call, and the reply is read only after the
                    // receiver returns.
                    this.binder.transact(Stub.TRANSACTION_getDownloadInfo, data, reply, 0);
                    // Rethrows an exception the receiver wrote in place of the no-exception
                    // marker, before any payload is read.
                    reply.readException();
                    // Marker 1 means a DownloadInfo follows. Marker 0 means the receiver returned
                    // null and nothing more was written.
                    if (reply.readInt() != 0) {
                        downloadInfo = DownloadInfo.CREATOR.createFromParcel(reply);
                    } else {
                        downloadInfo = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return downloadInfo;
            }

            public final CounterCallback getStatusCallback() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    this.binder.transact(Stub.TRANSACTION_getStatusCallback, data, reply, 0);
                    reply.readException();
                    // readStrongBinder yields null when the receiver sent none. The typed object
                    // comes from CounterCallback.Stub.asInterface.
                    return CounterCallback.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    // The binder has already been read out, so the reply can be recycled before
                    // the caller uses the result.
                    reply.recycle();
                    data.recycle();
                }
            }

            public final IDownloadAidlListener getPrimaryListener() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    this.binder.transact(Stub.TRANSACTION_getPrimaryListener, data, reply, 0);
                    reply.readException();
                    // All three listener getters convert through
                    // IDownloadAidlListener.Stub.asInterface and differ only in the code sent.
                    return IDownloadAidlListener.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final IDownloadAidlListener getSecondaryListener() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    this.binder.transact(Stub.TRANSACTION_getSecondaryListener, data, reply, 0);
                    reply.readException();
                    return IDownloadAidlListener.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final IDownloadAidlListener getTertiaryListener() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    this.binder.transact(Stub.TRANSACTION_getTertiaryListener, data, reply, 0);
                    reply.readException();
                    return IDownloadAidlListener.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final DownloadNotificationEventListener getNotificationListener() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    this.binder.transact(Stub.TRANSACTION_getNotificationListener, data, reply, 0);
                    reply.readException();
                    // A null binder becomes null here, because this type's asInterface returns
                    // null for null input.
                    return DownloadNotificationEventListener.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final DownloadStatusCallback getProgressListener() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    this.binder.transact(Stub.TRANSACTION_getProgressListener, data, reply, 0);
                    reply.readException();
                    return DownloadStatusCallback.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final DownloadModeListener getRetryListener() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    this.binder.transact(Stub.TRANSACTION_getRetryListener, data, reply, 0);
                    reply.readException();
                    return DownloadModeListener.ResultCallbackStub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final RetryDelayTimeCalculator getRetryDelayCalculator() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    this.binder.transact(Stub.TRANSACTION_getRetryDelayCalculator, data, reply, 0);
                    reply.readException();
                    // A binder from this same process comes back as the local Stub, so later calls
                    // on it skip parceling.
                    return RetryDelayTimeCalculator.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final IDownloadAidlMonitorDepend getModeConstants() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    this.binder.transact(Stub.TRANSACTION_getModeConstants, data, reply, 0);
                    reply.readException();
                    return IDownloadAidlMonitorDepend.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final DownloadBinder getNetworkListener() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ap.x.t.android.socialbase.downloader.model.DownloadAidlTask");
                    // Code 11 is the highest code in use. The result comes from
                    // DownloadBinder.Stub.asInterface.
                    this.binder.transact(Stub.TRANSACTION_getNetworkListener, data, reply, 0);
                    reply.readException();
                    return DownloadBinder.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
