/*
 * Wraps a Volley string request so the body is UTF-8 encoded and encrypted before sending, and the
 * response is decrypted, decompressed and decoded as UTF-8 before delivery. The constructor sets
 * up an error listener that turns a VolleyError into a short reason, sets the retry policy, logs
 * the request and calls the listener's before hook. When sending, Volley calls getHeaders and
 * getBody. It then calls parseNetworkResponse and deliverResponse, and the latter decides success
 * from the JSON "code" field. With a listener set, error, cancel and delivery each end with the
 * listener's after hook.
 */
package com.ap.android.trunk.sdk.core.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于volley包装的http请求工具类
 * 添加了加密/解密及解压的功能, 见 getBody / parseNetworkResponse
 */
public final class HttpRequest extends Request<String> {
    private static final String LOG_TAG = "VolleyHandler";
    /**
     * The same key and IV pair serves getBody for encrypting and parseNetworkResponse for
     * decrypting, so changing one affects both directions.
     */
    static final String CIPHER_KEY = "CIPHER_KEY_PLACEHOLDER";
    static final String CIPHER_IV = "CIPHER_IV_PLACEHOLDER";
    private String body;
    private VolleyListener<String> listener;
    private Map<String, String> extraHeaders;
    /**
     * When true, parseNetworkResponse decrypts and then decompresses; when false, the raw bytes
     * are decoded as UTF-8 directly. Only the constructor sets it, to true.
     */
    private boolean compressed;
    private boolean useCache;

    private HttpRequest(int method, String url, VolleyListener<String> listener) {
        // The byte argument only gives the next constructor a distinct signature; both end in the
        // public constructor with a null body and respCache false.
        this(method, url, listener, (byte) 0);
    }

    /**
     * 没有内容的请求
     */
    private HttpRequest(int method, String url,
                        VolleyListener<String> listener, byte b) {
        this(method, url, null, false, listener);
    }

    public HttpRequest(int method, final String url,
                       final String body,
                       boolean respCache,
                       final VolleyListener<String> listener) {
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    String errMsg = "none";
                    if (error != null) {
                        if (error instanceof TimeoutError) {
                            errMsg = "TimeoutError";    // 链接超时
                        }
                        // The checks run in sequence, so the last match wins: in Volley
                        // NoConnectionError extends NetworkError, so a no-connection failure ends
                        // as "NoConnectionError" rather than "NetworkError".
                        if (error instanceof NetworkError) {
                            errMsg = "NetworkError";    // 网络错误
                        }
                        if (error instanceof NoConnectionError) {
                            errMsg = "NoConnectionError";   // 链接错误
                        }
                    }
                    // Any other error falls back to its toString, and a null error gives "unknown
                    // reason".
                    String reason = errMsg != "none" ? errMsg : (error != null ? error.toString() : "unknown reason");
                    listener.error(reason);
                    listener.after();
                }

                LogUtils.w(LOG_TAG, "", error);
                LogUtils.v(LOG_TAG, "[response]>> error:" + error.getMessage());
            }
        });

        this.body = body;
        this.listener = listener;

        // 默认不需要额外的头
        extraHeaders = null;
        // 默认对响应解密并解压
        compressed = true;
        // 记录是否缓存响应
        useCache = respCache;

        // The first attempt waits 5000 ms and one retry is allowed; with backoff multiplier 1 the
        // retry timeout grows by 5000 × 1, to 10000 ms.
        setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));

        // Runs only after the fields above are set, because logging calls getHeaders and getBody,
        // which read extraHeaders and body.
        this.logRequest();
        if (listener != null) {
            listener.before();
        }
    }

    /**
     * 输出请求的日志信息
     */
    private void logRequest() {
        String headersStr = null;
        try {
            headersStr = "" + getHeaders();
        } catch (Exception e) {
            LogUtils.w(LOG_TAG, e.toString());
        }
        String bodyStr = null;
        try {
            // Encrypts the body again through getBody and then decrypts it with
            // Encryptor.decryptDefault to log readable text; a failure only logs a warning, so
            // construction still completes.
            bodyStr = getBody() == null ? null : new String(Encryptor.decryptDefault(getBody()), "utf-8");
        } catch (Exception e) {
            LogUtils.w(LOG_TAG, e.toString());
        }
        LogUtils.v(LOG_TAG, "[request]>> url:" + getUrl() + "\n[request]>> headers: " + headersStr +
                "\n[request]>> body:" + bodyStr);
    }

    /**
     * 中断请求
     */
    @Override
    public void cancel() {
        // After Volley cancels, the listener gets cancel followed by after, the same closing hook
        // used for success and error.
        super.cancel();
        if (listener != null) {
            listener.cancel();
            listener.after();
        }
    }

    /**
     * 设置需要传的头
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> header = new HashMap<String, String>();
        // Every request carries this fixed header; extraHeaders is merged afterwards, so an entry
        // with the same name replaces it.
        header.put("twd", "got");
        if (extraHeaders != null) {
            header.putAll(extraHeaders);
        }
        return header;
    }

    /**
     * 设置需要post的内容
     * 返回加密后的body
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            if (body == null) {
                return null;
            }
            // A null body returns null, so Volley sends no body; an encoding failure also yields
            // null and is only logged.
            return Encryptor.encrypt(body.getBytes("utf-8"), CIPHER_KEY, CIPHER_IV);
        } catch (UnsupportedEncodingException e) {
            LogUtils.w(LOG_TAG, e.toString());
            return null;
        }
    }

    /**
     * 这个函数返回的 Exception 会被丢进 onErrorResponse
     * 解析收到的服务器请求
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            byte[] receivedData = response.data;
            if (compressed) {
                // Decrypt must come before decompress because the server's bytes are encrypted
                // compressed data; any failure in either step or in decoding returns
                // Response.error, which Volley routes to the error listener set up in the
                // constructor.
                byte[] decryptedData = Encryptor.decrypt(receivedData, CIPHER_KEY, CIPHER_IV);
                byte[] decomressedData = Compressor.decompress(decryptedData);
                parsed = new String(decomressedData, "utf-8");
            } else {
                parsed = new String(receivedData, "utf-8");
            }
        } catch (Exception e) {
            LogUtils.w(LOG_TAG, "", e);
            return Response.error(new VolleyError(e));
        }
        // The cache entry is built from the response headers, so Volley's caching follows what the
        // server sends.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * 把结果分发给监听者
     */
    private void handleResponse(String responseText) {
        LogUtils.v(LOG_TAG, "[response]: " + responseText);
        if (this.listener != null) {
            // Non-JSON text, or JSON with a code other than 200, goes to error with the raw
            // response text as the reason.
            if (HttpRequest.isSuccess(responseText)) {
                listener.success(responseText);
            } else {
                listener.error(responseText);
            }
            listener.after();
        }
    }

    /**
     * 判断结果是否成功
     */
    private static boolean isSuccess(String response) {
        try {
            // getInt throws when "code" is missing or not numeric, which gives false; a string
            // "200" still converts to 200 and counts as success.
            return new JSONObject(response).getInt("code") == 200;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 这个函数收到的是上面函数正常输出的String
     */
    @Override
    protected void deliverResponse(String response) {
        String responseText = response;
        handleResponse(responseText);
    }
}
