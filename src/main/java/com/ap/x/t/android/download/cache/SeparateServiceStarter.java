/*
 * Binds the download service when a task is handed over while no connection exists. Holders are
 * queued until the connection arrives, then each is sent across the binder as an enqueueTask call.
 * The service field is both the connected test and the target of calls. The binding flag stops a
 * second bindService while one is outstanding. Both are reset on disconnect or destroy, so the
 * next bindBuilder binds again. Inside the service process the same class answers onBind with one
 * DownloadServiceBinder and drives foreground state through a weak reference to the service.
 */
package com.ap.x.t.android.download.cache;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.ap.x.t.android.c.b.model.DownloadTaskHolder;
import com.ap.x.t.android.cache.model.AppUtils;
import com.ap.x.t.android.cache.model.IDownloadAidlService;
import com.ap.x.t.android.cache.model.ServiceBinder;
import com.ap.x.t.android.cache.model.ServiceConnectionListener;
import com.ap.x.t.android.cache.util.StubAdapters;
import com.ap.x.t.components.SeprateDownloadService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds SeprateDownloadService and hands it tasks over its binder; holders bound before the
 * connection wait here. Inside the service, onBind gives the service's DownloadServiceBinder.
 */
public final class SeparateServiceStarter implements ServiceBinder<SeprateDownloadService>, ServiceConnection {
    private final List<DownloadTaskHolder> pending = new ArrayList<>();
    /**
     * Volatile, so a connection set in onServiceConnected on the main thread is seen by
     * bindBuilder callers on other threads.
     */
    private volatile IDownloadAidlService service;
    private volatile boolean binding;
    private ServiceConnectionListener listener;
    /**
     * Held weakly, so this reference does not keep the service alive; once it is cleared, the
     * foreground calls do nothing.
     */
    private WeakReference<SeprateDownloadService> serviceRef;
    private IBinder binder;

    @Override
    public synchronized IBinder onBind() {
        // The binder is created once and reused, so every bind gets the same binder and the same
        // listener map.
        if (binder == null) {
            binder = new DownloadServiceBinder();
        }
        return binder;
    }

    @Override
    public void onUnbind() {
    }

    @Override
    public void setForeground(boolean forceStop) {
        SeprateDownloadService s = serviceRef != null ? serviceRef.get() : null;
        if (s != null) {
            // Service.stopForeground(true) also removes the notification; stopForeground below
            // always passes true.
            s.stopForeground(forceStop);
        }
    }

    @Override
    public void notifyForeground(int id, Notification notification) {
        SeprateDownloadService s = serviceRef != null ? serviceRef.get() : null;
        if (s != null) {
            s.startForeground(id, notification);
        }
    }

    @Override
    public void setListener(ServiceConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        Context context = AppUtils.getContext();
        // unbindService is called only after onServiceConnected has set the service.
        if (service != null && context != null) {
            context.unbindService(this);
        }
        // Both are cleared so the next bindBuilder queues its holder and binds afresh.
        service = null;
        binding = false;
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
        // The service is read once into a local, so the test and the send use the same connection
        // even if it is cleared meanwhile.
        IDownloadAidlService s = service;
        if (s != null) {
            send(s, builder);
            return;
        }
        synchronized (pending) {
            // The holder is queued before the bind starts, so onServiceConnected, which drains the
            // queue, sees it.
            pending.add(builder);
        }
        if (!binding) {
            binding = true;
            Context context = AppUtils.getContext();
            // BIND_AUTO_CREATE starts the service if it is not running; the connection is reported
            // to onServiceConnected.
            context.bindService(new Intent(context, SeprateDownloadService.class), this, Context.BIND_AUTO_CREATE);
        }
    }

    private static void send(IDownloadAidlService s, DownloadTaskHolder holder) {
        try {
            s.enqueueTask(StubAdapters.wrapSessionConfig(holder));
        } catch (RemoteException e) {
            // A failed send is only logged; the holder is not queued again.
            e.printStackTrace();
        }
    }

    @Override
    public void unbindBuilder(DownloadTaskHolder builder) {
        if (builder == null) {
            return;
        }
        synchronized (pending) {
            // A holder still waiting is dropped from the queue. Once connected, the service is
            // asked by task id through hideTask, which its binder turns into the controller's
            // pauseTask.
            pending.remove(builder);
        }
        IDownloadAidlService s = service;
        if (s != null) {
            try {
                s.hideTask(builder.getTaskId());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void attachService(WeakReference<SeprateDownloadService> ref) {
        serviceRef = ref;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder) {
        // The service is set before the queue is drained, so bindBuilder calls from here on send
        // directly instead of queueing.
        service = IDownloadAidlService.Stub.asInterface(iBinder);
        if (listener != null) {
            listener.onServiceConnected(iBinder);
        }
        List<DownloadTaskHolder> holders;
        synchronized (pending) {
            // The queue is copied and cleared under the lock, and the holders are sent outside it,
            // so binder calls never hold the queue lock.
            holders = new ArrayList<>(pending);
            pending.clear();
        }
        IDownloadAidlService s = service;
        for (DownloadTaskHolder holder : holders) {
            if (s != null) {
                send(s, holder);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
        // binding is reset so the next bindBuilder binds again; holders queued meanwhile wait for
        // that new connection.
        binding = false;
        if (listener != null) {
            listener.onServiceDisconnected();
        }
    }
}
