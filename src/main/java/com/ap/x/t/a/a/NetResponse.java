package com.ap.x.t.a.a;

/**
 * The answer to a NetRequest: its body on success, or the error it failed with.
 */
public final class NetResponse {
    public final Object body;
    private final Exception error;

    private NetResponse(Object body, Exception error) {
        this.body = body;
        this.error = error;
    }

    public static NetResponse success(Object body) {
        return new NetResponse(body, null);
    }

    public static NetResponse error(Exception error) {
        return new NetResponse(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
