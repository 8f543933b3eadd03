package com.ap.android.trunk.sdk.ad.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * For tests: Robolectric starts no service on bindService, so FileDownloader (video cache, app
 * downloads) would wait for its download service forever. bind(app) creates both of its services
 * in this process and hands their binders to the bindService calls FileDownloader makes; its
 * downloads then run against the stand-in server and report on the main looper.
 */
public final class InProcessFileDownloader {
    private InProcessFileDownloader() {
    }

    public static void bind(Application app) {
        for (Class<? extends Service> c : Arrays.asList(FileDownloadService.SeparateProcessService.class,
                FileDownloadService.SharedMainProcessService.class)) {
            Intent intent = new Intent(app, c);
            IBinder binder = Robolectric.buildService(c, intent).create().get().onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c), binder);
        }
    }
}
