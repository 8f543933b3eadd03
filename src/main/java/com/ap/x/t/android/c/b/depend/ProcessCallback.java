/*
 * Binder interface with a single call, onProcessStatus, that carries one int status to another
 * process. Proxy writes the descriptor token and the status into a Parcel and sends transaction
 * code 1. Stub.onTransact checks the token, reads the int and passes it to the concrete
 * onProcessStatus. The call waits for the reply, so the sender blocks until the receiver's method
 * returns.
 */
package com.ap.x.t.android.c.b.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ProcessCallback extends IInterface {

    void onProcessStatus(int status) throws RemoteException;

    abstract class Stub extends Binder implements ProcessCallback {
        /**
         * Proxy writes this token and onTransact checks it, so both must be identical.
         */
        private static final String DESCRIPTOR = "com.ap.x.t.android.socialbase.downloader.depend.ProcessAidlCallback";

        public Stub() {
            // Registers this object under the descriptor so that a local lookup by the same token
            // finds it.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // The status int is the only payload, matching Proxy's single writeInt.
                    onProcessStatus(data.readInt());
                    reply.writeNoException();
                    return true;
                // Answers the platform's descriptor query without calling the implementation.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder, which returns false for codes it does not
                    // handle.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static final class Proxy implements ProcessCallback {
            private IBinder binder;

            public Proxy(IBinder obj) {
                this.binder = obj;
            }

            public final IBinder asBinder() {
                return this.binder;
            }

            public final void onProcessStatus(int statusType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ProcessCallback.Stub.DESCRIPTOR);
                    data.writeInt(statusType);
                    // Code 1 must match the case in onTransact. Flags 0 make the call wait for the
                    // reply.
                    this.binder.transact(1, data, reply, 0);
                    // Rethrows an exception the receiver wrote into the reply, so a failure there
                    // surfaces here.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
