package com.ap.x.t.android.c.b.depend;

import android.net.Uri;

/**
 * Builds the Uri under which a task's file is handed to other apps.
 */
public interface DownloadStatusListener {
    Uri buildUri(String scheme, String ssp);
}
