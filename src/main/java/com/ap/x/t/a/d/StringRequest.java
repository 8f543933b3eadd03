/*
 * Volley request whose answer is the response body decoded as text, wrapped in a successful
 * NetResponse. Both the answer and a failure end up in the ResponseFuture, so a thread blocked in
 * its get() wakes up.
 */
package com.ap.x.t.a.d;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ap.x.t.a.a.NetRequest;
import com.ap.x.t.a.a.NetResponse;

import java.io.UnsupportedEncodingException;

/**
 * A request whose answer body is the response text, handed to the future.
 */
public class StringRequest extends NetRequest {
    private final ResponseFuture future;

    public StringRequest(int method, String url, ResponseFuture future) {
        super(method, url, future);
        this.future = future;
    }

    @Override
    protected Response<NetResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header. With none given, Volley's
            // parseCharset falls back to its default charset.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry parsed from the response headers is what lets Volley store or reuse
            // the answer when shouldCache is true.
            return Response.success(NetResponse.success(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name becomes a VolleyError, which Volley passes to the error
            // listener, which is this future.
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected void deliverResponse(NetResponse response) {
        // Volley calls this on the main thread; it stores the response and wakes any thread
        // waiting in the future's get().
        future.onResponse(response);
    }
}
