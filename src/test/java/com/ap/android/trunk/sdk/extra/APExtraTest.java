/*
 * Tests the extras start-up under Robolectric. With the server's default ExtraConfig, initializing
 * the SDK from an activity logs init lines under "CTService" and "SimpleService" and starts
 * APExtraService. With "extra" set to 0, none of these happen. Started services are read off the
 * shadow application's queue.
 */
package com.ap.android.trunk.sdk.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ap.android.trunk.sdk.StandInSdk;
import com.ap.android.trunk.sdk.core.APSDK;
import com.ap.android.trunk.sdk.core.utils.ConfigHandler;
import com.ap.android.trunk.sdk.extra.service.APExtraService;
import com.ap.android.trunk.sdk.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class APExtraTest {
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Each getNextStartedService call removes one intent, so the loop drains the queue and a
        // later call sees only newer starts.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Started from an activity, the extras start both SDKs (CT with its slot) and the service. */
    @Test
    public void extrasStartSdksAndService() {
        server = StandInSdk.serve();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        APSDK.init(host, "appId-channelId", new StandInSdk.Recorder());
        // The SimpleService line is the signal to go on; the CTService line is then expected at
        // index 0.
        StandInSdk.await(() -> !ShadowLog.getLogsForTag("SimpleService").isEmpty());
        assertEquals("init slot standin_ct_slot", ShadowLog.getLogsForTag("CTService").get(0).msg);
        assertEquals("init app standin_bloody_app on android.app.Activity", ShadowLog.getLogsForTag("SimpleService").get(0).msg);
        assertTrue(startedServices().contains(APExtraService.class.getName()));
    }

    /** With the master switch off neither SDK nor the service starts. */
    @Test
    public void switchesDecideWhatStarts() throws Exception {
        server = StandInSdk.serve();
        // Set before init so the SDK reads the switch as off in its first config.
        server.config("ExtraConfig").put("extra", 0);
        StandInSdk.init("appId-channelId");
        StandInSdk.await(() -> ConfigHandler.getConfig(app, "ExtraConfig").isNotEmpty());
        // Runs whatever the config made the SDK post to the main Looper; without it, the absence
        // checks below would pass trivially.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("CTService").isEmpty());
        assertFalse(startedServices().contains(APExtraService.class.getName()));
    }
}
