/*
 * Binder interface that carries download notification events, a notification-enabled query and a
 * tag query between processes. A caller gets an implementation through Stub.asInterface: in the
 * same process it gets the Stub subclass itself, otherwise a Proxy that packs each call into a
 * Parcel and sends it with a transaction code. On the receiving side, Stub.onTransact reads the
 * arguments back in the same order, calls the concrete method and writes the result into the
 * reply. Proxy and Stub must agree on the descriptor token, the codes 1 to 3 and the field order
 * of every call.
 */
package com.ap.x.t.android.c.b.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ap.x.t.android.c.b.model.DownloadInfo;

public interface DownloadNotificationEventListener extends IInterface {

    /**
     * Sent as code 1. downloadInfo may be null, and the wire carries that as a 0 marker in place
     * of the object.
     */
    void onNotificationEvent(int eventType, DownloadInfo downloadInfo, String baseContentTitle, String content) throws RemoteException;

    /**
     * Sent as code 2. The boolean crosses the boundary as an int, 1 or 0, in both directions.
     */
    boolean isNotificationEnabled(boolean enabled) throws RemoteException;

    /**
     * Sent as code 3. The result may be null, since Parcel strings allow null.
     */
    String getTag() throws RemoteException;

    abstract class Stub extends Binder implements DownloadNotificationEventListener {
        /**
         * Token that Proxy writes and onTransact checks. It is also the answer to
         * INTERFACE_TRANSACTION, so all three uses must match.
         */
        private static final String DESCRIPTOR = "com.ap.x.t.android.socialbase.downloader.depend.IDownloadNotificationEventAidlListener";

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface on this binder
            // returns it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static DownloadNotificationEventListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queryLocalInterface = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process has no local interface, so calls go through a Proxy. A
            // local match is returned as is, which skips parceling.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof DownloadNotificationEventListener)) {
                return new Proxy(obj);
            }
            return (DownloadNotificationEventListener) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Result flag for code 2. It is written as 0 unless the implementation returns true.
            int i = 0;
            switch (code) {
                case 1:
                    DownloadInfo info;
                    data.enforceInterface(DESCRIPTOR);
                    // Reads follow Proxy's write order: event type, presence marker, optional
                    // DownloadInfo, then two strings.
                    int readInt = data.readInt();
                    // Marker 0 means Proxy sent no DownloadInfo, so no object is read and null is
                    // passed on.
                    if (data.readInt() != 0) {
                        info = DownloadInfo.CREATOR.createFromParcel(data);
                    } else {
                        info = null;
                    }
                    // Java evaluates arguments left to right, so the first readString gets the
                    // third value Proxy wrote and the second readString gets the fourth.
                    onNotificationEvent(readInt, info, data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int counts as true, but Proxy writes only 1 or 0.
                    boolean enabled = data.readInt() != 0;
                    boolean isNotificationEnabled = isNotificationEnabled(enabled);
                    reply.writeNoException();
                    if (isNotificationEnabled) {
                        i = 1;
                    }
                    reply.writeInt(i);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    String tag = getTag();
                    reply.writeNoException();
                    reply.writeString(tag);
                    return true;
                // Answers the platform's descriptor query with the same token, without calling the
                // implementation.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Other codes go to Binder, which handles its own system codes and returns
                    // false for unknown ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements DownloadNotificationEventListener {
            /**
             * Remote binder that every call is sent to. It is fixed at construction.
             */
            private IBinder binder;

            Proxy(IBinder obj) {
                this.binder = obj;
            }

            public final IBinder asBinder() {
                return this.binder;
            }

            public final void onNotificationEvent(int notificationEventType, DownloadInfo downloadInfo, String channelId, String channelName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because onTransact's enforceInterface reads it before
                    // any argument.
                    data.writeInterfaceToken(DownloadNotificationEventListener.Stub.DESCRIPTOR);
                    data.writeInt(notificationEventType);
                    // The presence marker lets the receiver tell a null DownloadInfo from a
                    // written one. Flags 0 marks the object as an argument, not a return value.
                    if (downloadInfo != null) {
                        data.writeInt(1);
                        downloadInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(channelId);
                    data.writeString(channelName);
                    // Flags 0 make this a blocking two-way call, so the thread waits until the
                    // receiver has written the reply.
                    this.binder.transact(1, data, reply, 0);
                    // Rethrows an exception if the reply carries one in place of the no-exception
                    // marker.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public final boolean isNotificationEnabled(boolean forceEnable) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DownloadNotificationEventListener.Stub.DESCRIPTOR);
                    data.writeInt(forceEnable ? 1 : 0);
                    this.binder.transact(2, data, reply, 0);
                    reply.readException();
                    // The receiver writes 1 for true and 0 for false.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final String getTag() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DownloadNotificationEventListener.Stub.DESCRIPTOR);
                    this.binder.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
