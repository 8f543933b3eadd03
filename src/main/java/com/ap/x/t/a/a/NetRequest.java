package com.ap.x.t.a.a;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

/**
 * A request of the network on the SDK's Volley queue; its answer comes as a NetResponse.
 */
public abstract class NetRequest extends Request<NetResponse> {
    /**
     * Whether Volley may answer from its cache; applied when the request is queued.
     */
    public boolean shouldCache = true;

    protected NetRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
    }

    @Override
    public Request<?> setRequestQueue(RequestQueue requestQueue) {
        setShouldCache(shouldCache);
        return super.setRequestQueue(requestQueue);
    }
}
