package com.ap.x.t.android.download.core.network;

import java.io.InputStream;

/**
 * An HTTP response whose body is read as a stream; close releases it.
 */
public interface StreamResponse extends HeaderResponse {
    InputStream getStream();

    void close();
}
