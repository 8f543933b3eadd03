package com.ap.x.t.android.download.core.api;

import android.app.Notification;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ap.x.t.android.c.b.model.DownloadTaskHolder;
import com.ap.x.t.android.cache.model.AppUtils;
import com.ap.x.t.android.cache.model.ServiceBinder;
import com.ap.x.t.android.cache.model.ServiceConnectionListener;
import com.ap.x.t.components.DownloadService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Tasks run while the download service is started: holders bound before that wait here, the
 * service is started, and onStartCommand hands them to the dispatcher.
 */
public abstract class BaseServiceStarter implements ServiceBinder<DownloadService> {
    protected volatile boolean started;
    private final List<DownloadTaskHolder> pending = new ArrayList<>();
    private WeakReference<DownloadService> service;

    public abstract void startDownloadService(Context context, ServiceConnection serviceConnection);

    public abstract void onStartCommand();

    /** Hands the waiting holders to the dispatcher. */
    protected final void startTasks() {
        List<DownloadTaskHolder> holders;
        synchronized (pending) {
            holders = new ArrayList<>(pending);
            pending.clear();
        }
        for (DownloadTaskHolder holder : holders) {
            AppUtils.getTaskDispatcher().download(holder);
        }
    }

    private DownloadService service() {
        return service != null ? service.get() : null;
    }

    @Override
    public IBinder onBind() {
        // a started service: nothing to bind to
        return null;
    }

    @Override
    public void onUnbind() {
    }

    /** Takes the service out of the foreground, removing its notification when asked to. */
    @Override
    public void setForeground(boolean forceStop) {
        DownloadService s = service();
        if (s != null) {
            s.stopForeground(forceStop);
        }
    }

    @Override
    public void notifyForeground(int id, Notification notification) {
        DownloadService s = service();
        if (s != null) {
            s.startForeground(id, notification);
        }
    }

    @Override
    public void setListener(ServiceConnectionListener listener) {
        // a started service reports no connection
    }

    @Override
    public void destroy() {
        started = false;
        service = null;
    }

    @Override
    public void startForeground(int id) {
        // the service enters the foreground with a notification, through notifyForeground
    }

    @Override
    public void stopForeground() {
        setForeground(true);
    }

    @Override
    public void bindBuilder(DownloadTaskHolder builder) {
        if (builder == null) {
            return;
        }
        if (started) {
            AppUtils.getTaskDispatcher().download(builder);
            return;
        }
        synchronized (pending) {
            pending.add(builder);
        }
        startDownloadService(AppUtils.getContext(), null);
    }

    @Override
    public void unbindBuilder(DownloadTaskHolder builder) {
        if (builder == null) {
            return;
        }
        synchronized (pending) {
            pending.remove(builder);
        }
        AppUtils.getTaskDispatcher().pause(builder.getTaskId());
    }

    @Override
    public void attachService(WeakReference<DownloadService> ref) {
        service = ref;
    }
}
