/*
 * Declares what a download service helper provides: binding, foreground and notification control,
 * attaching builders and holding the service of type T; DownloadConfig keeps one in serviceHolder.
 */
package com.ap.x.t.android.cache.model;

import android.app.Notification;
import android.os.IBinder;

import com.ap.x.t.android.c.b.model.DownloadTaskHolder;
import com.ap.x.t.components.DownloadService;

import java.lang.ref.WeakReference;

public interface ServiceBinder<T extends DownloadService> {
    IBinder onBind();

    void onUnbind();

    void setForeground(boolean forceStop);

    void notifyForeground(int id, Notification notification);

    void setListener(ServiceConnectionListener listener);

    void destroy();

    void startForeground(int delay);

    void stopForeground();

    void bindBuilder(DownloadTaskHolder builder);

    void unbindBuilder(DownloadTaskHolder builder);

    /**
     * The service arrives as a WeakReference, so holding that reference alone does not keep the
     * service reachable.
     */
    void attachService(WeakReference<T> ref);
}
