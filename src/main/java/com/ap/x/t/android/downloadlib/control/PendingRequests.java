package com.ap.x.t.android.downloadlib.control;

import com.ap.x.t.android.api.download.model.AdConfig;
import com.ap.x.t.android.api.download.model.DownloadStrategy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads waiting for something: the one waiting for the storage permission, and the ad ids of
 * downloaded apps by package name, waiting for their install.
 */
public final class PendingRequests {
    private static final PendingRequests INSTANCE = new PendingRequests();
    private final Request permissionRequest = new Request();
    private final Map<String, String> packageMap = new ConcurrentHashMap<>();

    public static final class Request {
        public String url;
        public AdConfig config;
        public DownloadStrategy strategy;
    }

    public static PendingRequests getInstance() {
        return INSTANCE;
    }

    public Request getPermissionRequest() {
        return permissionRequest;
    }

    public Map<String, String> getPackageMap() {
        return packageMap;
    }
}
