/*
 * Sends a Volley GET to a tracking URL, decodes the body as a string and reports the request's
 * lifecycle to a VolleyListener. The constructor calls before(); an error calls error, cancelling
 * calls cancel, and a delivered response calls success, each followed by after(). Every request
 * carries a User-Agent from CoreUtils, a shared tag and a retry policy.
 */
package com.ap.android.trunk.sdk.ad.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.VolleyListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley 自定义请求 （主要用于广告追踪相关请求）
 */
public final class VolleyTrackRequest extends Request<String> {

	private static final int RETRY_COUNT = 3;
	private static final String TAG = "VolleyHandler";
	private VolleyListener<String> listener;

	public VolleyTrackRequest(final String url, final VolleyListener<String> listener) {
		super(
				Method.GET
				, url
				, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							String msg = error != null ? error.toString() : "unknown reason";
							listener.error(msg);
							listener.after();
						}
						LogUtils.v(TAG, "[response]>> error:" + error.getMessage());
					}
				});
		this.listener = listener;

		// Volley's DefaultRetryPolicy adds timeout times multiplier on each retry, so the 5 s
		// timeout grows to 15 s, 45 s and 135 s over the 3 retries.
		setRetryPolicy(new DefaultRetryPolicy(5 * 1000,
				RETRY_COUNT,
				2f));

		// The shared tag lets a request queue cancel all of these requests by tag.
		setTag(TAG);
		// The listener must be non-null, since before() is called on it here with no check.
		listener.before();

		LogUtils.v(TAG, "track url:" + url);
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
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", CoreUtils.getUA(APCore.getContext()));
		return headers;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String ret = null;
		try {
			// parseCharset falls back to ISO-8859-1 when the Content-Type header names no charset.
			String charset = HttpHeaderParser.parseCharset(response.headers);
			ret = new String(response.data, charset);
			LogUtils.v(TAG, "track response:" + ret);
		} catch (UnsupportedEncodingException e) {
			LogUtils.w(TAG, e.toString());
			// An undecodable charset becomes an error response, which goes to the error listener
			// set in the constructor.
			return Response.error(new VolleyError(e));
		}
		return Response.success(ret
				, HttpHeaderParser.parseCacheHeaders(response));
	}

	private void notifySuccess(String s) {
		if (listener != null) {
			listener.success(s);
			listener.after();
		}
	}

	@Override
	protected void deliverResponse(String s) {
		if (listener != null) {
			listener.success(s);
			listener.after();
		}
	}
}
