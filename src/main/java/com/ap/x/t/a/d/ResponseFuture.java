package com.ap.x.t.a.d;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ap.x.t.a.a.NetResponse;

/**
 * Waits for a queued request's answer. Volley delivers it on the main thread, so get() is only
 * called from other threads.
 */
public final class ResponseFuture implements Response.Listener<NetResponse>, Response.ErrorListener {
    private NetResponse response;

    public static ResponseFuture create() {
        return new ResponseFuture();
    }

    /**
     * Blocks until the request has answered or failed; a failure is a response that is not a success.
     */
    public synchronized NetResponse get() throws InterruptedException {
        while (response == null) {
            wait();
        }
        return response;
    }

    @Override
    public synchronized void onResponse(NetResponse netResponse) {
        response = netResponse;
        notifyAll();
    }

    @Override
    public synchronized void onErrorResponse(VolleyError error) {
        response = NetResponse.error(error);
        notifyAll();
    }
}
