package com.ap.android.trunk.sdk.ad.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.database.NoDatabaseImpl;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;

/**
 * For tests: Robolectric starts no service on bindService, so FileDownloader (video cache, app
 * downloads) would wait for its download service forever. bind(app) creates that service in this
 * process and hands its binder to the bindService call FileDownloader makes; downloads then run
 * against the stand-in server and report on the main looper. FileDownloader's state is static, so
 * the service is made once for the whole run (a second one would take over its message flow), and
 * it keeps its records in memory (a database file would go with the first test's files).
 */
public final class InProcessFileDownloader {
    private static IBinder binder;

    private InProcessFileDownloader() {
    }

    public static void bind(Application app) {
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        if (binder == null) {
            FileDownloader.setupOnApplicationOnCreate(app).database(new NoDatabaseImpl.Maker()).commit();
            binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get().onBind(intent);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }
}
