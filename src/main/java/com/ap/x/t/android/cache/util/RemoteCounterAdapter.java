/*
 * Exposes a binder CounterCallback as a local CounterSource by forwarding each count call.
 */
package com.ap.x.t.android.cache.util;

import android.os.RemoteException;

import com.ap.x.t.android.cache.model.CounterSource;
import com.ap.x.t.android.c.b.depend.CounterCallback;

final class RemoteCounterAdapter implements CounterSource {
    final CounterCallback remote;

    RemoteCounterAdapter(CounterCallback remote) {
        this.remote = remote;
    }

    @Override
    public int count(long url) {
        try {
            return remote.count(url);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // A RemoteException is printed and reported as a count of zero.
        return 0;
    }
}
