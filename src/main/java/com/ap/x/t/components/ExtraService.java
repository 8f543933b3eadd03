/*
 * Passes a process-status notice to every registered process callback, then stops itself; a null
 * intent or any other action is ignored, but the service still stops.
 */
package com.ap.x.t.components;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ap.x.t.android.c.b.depend.DownloadCallback;
import com.ap.x.t.android.cache.model.AppUtils;

/**
 * Passes a task's process-status notice (action PROCESS_NOTIFY, its id in extra_download_id) to
 * the process callbacks, then stops.
 */
public class ExtraService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.ap.x.t.android.downloader.action.PROCESS_NOTIFY".equals(intent.getAction())) {
            // A missing id extra reads as 0 and is passed on all the same.
            int id = intent.getIntExtra("extra_download_id", 0);
            for (DownloadCallback callback : AppUtils.getProcessCallbacks()) {
                callback.onProcessStatus(id);
            }
        }
        // Stopping by startId leaves the service running if a newer start arrived in the meantime.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
