package com.ap.x.t.report;

/**
 * Whether the server's report config has answered (set by ConfigRequest).
 */
public final class ReportThread {
    public static volatile boolean initialized;
}
