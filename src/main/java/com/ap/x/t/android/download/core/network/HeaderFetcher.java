package com.ap.x.t.android.download.core.network;

import com.ap.x.t.android.c.b.model.ExtraInfo;

import java.util.List;

/**
 * Asks for a URL's headers only (HEAD); throws IOException when the request fails.
 */
public interface HeaderFetcher {
    HeaderResponse fetchHeaders(String url, List<ExtraInfo> headers);
}
