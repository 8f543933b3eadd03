package com.ap.x.t.d.j;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;

/**
 * How the network's requests are sent.
 */
public final class RequestSettings {
    private static volatile RequestSettings instance;

    private RequestSettings() {
    }

    public static RequestSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (RequestSettings.class) {
                if (instance == null) {
                    instance = new RequestSettings();
                }
            }
        }
        return instance;
    }

    /**
     * A new policy for each request, as a policy counts its own retries: Volley's timeout and
     * one retry.
     */
    public RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy();
    }
}
