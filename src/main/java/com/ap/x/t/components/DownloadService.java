/*
 * Hands the Android service life cycle to a ServiceBinder. onCreate stores the app context and
 * gives the binder a weak reference to this service, each start command is forwarded only when the
 * binder is a BaseServiceStarter, binding returns the binder's IBinder, and destroy tears the
 * binder down before the service ends. binder() is the one hook a subclass overrides to use
 * another binder.
 */
package com.ap.x.t.components;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ap.x.t.android.cache.model.AppUtils;
import com.ap.x.t.android.cache.model.ServiceBinder;
import com.ap.x.t.android.download.core.api.BaseServiceStarter;

import java.lang.ref.WeakReference;

/**
 * The download library's service: downloads run while it is started. It reports to its
 * ServiceBinder, which hands it the waiting tasks.
 */
public class DownloadService extends Service {

    @SuppressWarnings("rawtypes")
    protected ServiceBinder binder() {
        return AppUtils.getServiceBinder();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        super.onCreate();
        AppUtils.initContext(this);
        binder().attachService(new WeakReference<>(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ServiceBinder binder = binder();
        if (binder instanceof BaseServiceStarter) {
            ((BaseServiceStarter) binder).onStartCommand();
        }
        // Not sticky: if the system kills the process, the service is not restarted until
        // something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder().onBind();
    }

    @Override
    public void onDestroy() {
        binder().destroy();
        super.onDestroy();
    }
}
