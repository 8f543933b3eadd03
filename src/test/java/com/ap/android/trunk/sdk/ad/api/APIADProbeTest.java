package com.ap.android.trunk.sdk.ad.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.ap.android.trunk.sdk.StandInSdk;
import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.nativ.fit.APIAPNative;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeFitListener;
import com.ap.android.trunk.sdk.ad.utils.AdConfig;
import com.ap.android.trunk.sdk.standin.StandInServer;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class APIADProbeTest {
    @Test
    public void probe() throws Exception {
        StandInServer server = StandInSdk.start();
        Application app = RuntimeEnvironment.getApplication();
        StandInSdk.await(() -> AdConfig.load(app).isNotEmpty());
        for (Class<? extends Service> c : java.util.Arrays.asList(FileDownloadService.SeparateProcessService.class, FileDownloadService.SharedMainProcessService.class)) {
            Intent i = new Intent(app, c);
            IBinder b = Robolectric.buildService(c, i).create().get().onBind(i);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(app, c), b);
        }
        final List<String> log = new ArrayList<>();
        APNativeFitListener l = (APNativeFitListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{APNativeFitListener.class},
                (p, m, a) -> { log.add(m.getName() + (a != null && a.length > 1 ? a[1] : "")); return null; });
        APBaseAD.ADParams params = new APBaseAD.ADParams("appId", StandInServer.SLOT_VIDEO, 10, 0);
        APIAPNative n = new APIAPNative(APBaseAD.ADType.AD_TYPE_VIDEO, params, params.slotId, StandInServer.SLOT_VIDEO, "req-1", l);
        n.load();
        StandInSdk.await(() -> !log.isEmpty());
        System.out.println("LOG " + log + " api1002=" + server.received("api_1002") + " api1001=" + server.received("api_1001") + " fill=" + server.received("t/fill") + " video=" + server.received("m/video.mp4"));
        System.out.println("FILES " + java.util.Arrays.toString(APIAD.getVideoCacheDir(app).list()));
        server.stop();
    }
}
