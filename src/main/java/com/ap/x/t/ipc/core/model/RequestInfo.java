package com.ap.x.t.ipc.core.model;

import java.util.UUID;

/**
 * Identifies one load: a fresh request id per instance.
 */
public final class RequestInfo {
    public final String requestId = UUID.randomUUID().toString().replace("-", "");
}
