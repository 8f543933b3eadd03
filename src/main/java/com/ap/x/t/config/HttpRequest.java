package com.ap.x.t.config;

import android.content.Context;
import android.net.Uri;

/**
 * A request to the network's server: subclasses set url (ServerConfig's base URL, their route
 * and getQuery()) and read the answer in onResponse.
 */
public abstract class HttpRequest {
    protected final String value;
    public String url;

    protected HttpRequest(Context context, String value) {
        this.value = value;
    }

    /**
     * The request's value as its query: "?value=<encoded value>".
     */
    protected String getQuery() {
        return "?value=" + Uri.encode(value);
    }

    /**
     * Reads the answer; true when it was taken.
     */
    public abstract boolean onResponse(int status, byte[] data);
}
