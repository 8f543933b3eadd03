/*
 * Binder interface that asks another process for a retry delay: given a retry index and a base
 * delay as ints, it returns a long. Stub.asInterface returns the local Stub when the binder lives
 * in this process and a Proxy otherwise. Proxy writes the token and both ints, sends code 1 and
 * reads the long from the reply. Stub.onTransact reads the two ints in the same order, calls
 * calculateDelay and writes its result.
 */
package com.ap.x.t.android.c.b.depend;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RetryDelayTimeCalculator extends IInterface {
    /**
     * The delay formula belongs to the implementing class. The wire carries only the two inputs
     * and the long result.
     */
    long calculateDelay(int retryIndex, int baseDelayMs) throws RemoteException;

    abstract class Stub extends Binder implements RetryDelayTimeCalculator {
        private static final String DESCRIPTOR = "com.ap.x.t.android.socialbase.downloader.depend.IRetryDelayTimeAidlCalculator";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RetryDelayTimeCalculator asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queryLocalInterface = obj.queryLocalInterface(DESCRIPTOR);
            // A Proxy is used whenever no local object of this type is registered under the
            // descriptor, as with a binder from another process.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof RetryDelayTimeCalculator)) {
                return new Proxy(obj);
            }
            return (RetryDelayTimeCalculator) queryLocalInterface;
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
                    // Left-to-right argument evaluation makes the first readInt the retry index
                    // and the second the base delay, which matches Proxy's write order. Swapping
                    // Proxy's writes would swap the arguments here.
                    long calculateDelay = calculateDelay(data.readInt(), data.readInt());
                    reply.writeNoException();
                    // Written after the no-exception marker, because Proxy reads the marker first.
                    reply.writeLong(calculateDelay);
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements RetryDelayTimeCalculator {
            private IBinder binder;

            Proxy(IBinder obj) {
                this.binder = obj;
            }

            public final IBinder asBinder() {
                return this.binder;
            }

            public final long calculateDelay(int retryIndex, int baseDelayMs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RetryDelayTimeCalculator.Stub.DESCRIPTOR);
                    data.writeInt(retryIndex);
                    data.writeInt(baseDelayMs);
                    // Blocking two-way call, so the reply is read only after the receiver has
                    // returned.
                    this.binder.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                } finally {
                    // The parcels are recycled even if transact or readException throws. The long
                    // has already been read by then.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
