/*
 * Starts the download service with a plain startService call, and when the service reports
 * onStartCommand, marks this starter as started and runs the tasks held by the base starter.
 */
package com.ap.x.t.android.download.cache;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.ap.x.t.android.download.core.api.BaseServiceStarter;
import com.ap.x.t.android.c.b.logger.DownloadLogger;
import com.ap.x.t.components.DownloadService;

public class DownloadServiceStarter extends BaseServiceStarter {
    private static final String TAG = DownloadServiceStarter.class.getSimpleName();

    @Override
    public final void startDownloadService(Context context, ServiceConnection serviceConnection) {
        try {
            // Only a started service is requested; failures are printed and not thrown.
            context.startService(new Intent(context, DownloadService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onStartCommand() {
        if (DownloadLogger.isLoggable()) {
            DownloadLogger.debugWithTag(TAG, "onStartCommand");
        }
        // The flag is set before startTasks runs.
        started = true;
        startTasks();
    }
}
