/*
 * Sends a plain-text Volley request with a caller-supplied body, content type and headers, and
 * delivers the response decoded with the charset named in the response headers. Unlike HttpRequest
 * it does no encryption and no success check: every parsed response goes to the listener's success
 * method. The error listener passes the VolleyError's toString. With a listener set, error, cancel
 * and delivery each end with the listener's after hook.
 */
package com.ap.android.trunk.sdk.core.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * 轻度基于volley封装的String请求
 * 请求体和响应都是String, 用于单纯的文本请求
 */
public final class TextRequest extends Request<String> {
    private static final String LOG_TAG = "StringRequest2";
    private String requestBody;
    private String contentType;
    private VolleyListener<String> listener;
    private Map<String, String> customHeaders;

    /**
     * Passes the error listener straight to Volley and leaves the body, content type, headers and
     * listener null.
     */
    private TextRequest(int Method, String url, Response.ErrorListener listener) {
        super(Method, url, listener);
    }

    public TextRequest(int Method, final String url, final String requestBody, final String contentType,
                       Map<String, String> customHeaders, final VolleyListener<String> listener) {
        super(Method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    String reason = error != null ? error.toString() : "unknown reason";
                    listener.error(reason);
                    listener.after();
                }
            }
        });
        this.customHeaders = customHeaders;
        this.requestBody = requestBody;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public void cancel() {
        super.cancel();
        if (listener != null) {
            listener.cancel();
            listener.after();
        }
    }

    @Override
    public String getBodyContentType() {
        // Returns the caller's value unchanged, including null.
        return this.contentType;
    }

    @Override
    // 请求体按 getParamsEncoding() 编码
    public byte[] getBody() throws AuthFailureError {
        try {
            if (requestBody == null) {
                return null;
            }
            // getParamsEncoding is UTF-8 unless overridden; a null body returns null, so no body
            // is sent.
            return requestBody.getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException e) {
            LogUtils.w(LOG_TAG, e.toString());
            return null;
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        try {
            // Custom headers replace Volley's base headers instead of being merged with them; if
            // the base call throws AuthFailureError, an empty map is sent.
            return customHeaders == null ? super.getHeaders() : customHeaders;
        } catch (AuthFailureError e) {
            LogUtils.w(LOG_TAG, "", e);
        }
        return Collections.emptyMap();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // With no charset in Content-Type, Volley's parseCharset falls back to ISO-8859-1, so
            // a UTF-8 body sent without a charset decodes wrongly.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            LogUtils.w(LOG_TAG, e.toString());
            return Response.error(new VolleyError(e));
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * 把结果分发给监听者
     */
    private void handleResponse(String response) {
        if (this.listener != null) {
            // Any response that parsed reaches success, whatever its content.
            listener.success(response);
            listener.after();
        }
    }

    @Override
    protected void deliverResponse(String response) {
        handleResponse(response);
    }
}
