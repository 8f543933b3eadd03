/*
 * Adapts a binder-side monitor to the local DownloadNetworkListener interface. Outgoing JSON
 * objects are sent as their string form, and remote monitor text is returned unchanged.
 */
package com.ap.x.t.android.cache.util;

import android.os.RemoteException;

import com.ap.x.t.android.c.b.depend.IDownloadAidlMonitorDepend;
import com.ap.x.t.android.c.b.depend.DownloadNetworkListener;

import org.json.JSONObject;

final class JsonStringAdapter implements DownloadNetworkListener {
    final IDownloadAidlMonitorDepend monitor;

    JsonStringAdapter(IDownloadAidlMonitorDepend monitor) {
        this.monitor = monitor;
    }

    @Override
    public void send(JSONObject jsonObject) {
        // A null object is dropped without reaching the monitor.
        if (jsonObject != null) {
            try {
                monitor.reportMonitorInfo(jsonObject.toString());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getMonitorInfo() {
        try {
            return monitor.getMonitorInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Reached only after a RemoteException, so callers get an empty string rather than null.
        return "";
    }
}
