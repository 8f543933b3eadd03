package com.ap.x.t.d.common.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ap.x.t.ipc.core.ServiceRegistry;
import com.ap.x.t.ipc.stats.event.ReportEvent;
import com.ap.x.t.ipc.util.Logger;

/**
 * The network's provider in the app's main process. AdEventLogger calls getType on
 * "adEventStart-<logger name>" when it starts and on "adEventDispatch-<logger name>?event=<event>"
 * for each event; an event is sent to the server's event route, labelled with the event and
 * tagged with the logger's name. No type is returned and no data is served.
 */
public class AdEventProvider extends ContentProvider {
    private static final String TAG = "AdEventProvider";
    private static final String START = "adEventStart-";
    private static final String DISPATCH = "adEventDispatch-";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String call = uri.getLastPathSegment();
        if (call == null) {
            return null;
        }
        if (call.startsWith(START)) {
            Logger.info(TAG, "event logger started: " + call.substring(START.length()));
        } else if (call.startsWith(DISPATCH)) {
            String event = uri.getQueryParameter("event");
            if (!TextUtils.isEmpty(event)) {
                ReportEvent reportEvent = new ReportEvent();
                reportEvent.tag = call.substring(DISPATCH.length());
                reportEvent.label = event;
                reportEvent.timestamp = System.currentTimeMillis() / 1000;
                ServiceRegistry.getEventDispatcher(reportEvent.tag).dispatch(reportEvent);
            }
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
