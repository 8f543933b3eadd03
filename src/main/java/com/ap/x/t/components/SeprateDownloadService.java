package com.ap.x.t.components;

import com.ap.x.t.android.cache.model.AppUtils;
import com.ap.x.t.android.cache.model.ServiceBinder;

/**
 * The download service bound by the app when the manifest runs it in a process of its own.
 */
public class SeprateDownloadService extends DownloadService {

    @Override
    @SuppressWarnings("rawtypes")
    protected ServiceBinder binder() {
        return AppUtils.getSeparateServiceBinder();
    }
}
