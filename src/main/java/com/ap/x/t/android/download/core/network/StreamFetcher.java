package com.ap.x.t.android.download.core.network;

import com.ap.x.t.android.c.b.model.ExtraInfo;

import java.util.List;

/**
 * Fetches a URL (GET); throws IOException when the request fails.
 */
public interface StreamFetcher {
    StreamResponse fetchStream(String url, List<ExtraInfo> headers);
}
