/*
 * One yes-or-no query; DownloadStatusCallback mirrors it as a binder interface.
 */
package com.ap.x.t.android.c.b.depend;

public interface DownloadProgressListener {
    boolean isEnabled();
}
