package com.ap.x.t.android.download.core.network;

/**
 * Status and headers of an HTTP response.
 */
public interface HeaderResponse {
    String getHeader(String key);

    int getCode();

    void cancel();
}
