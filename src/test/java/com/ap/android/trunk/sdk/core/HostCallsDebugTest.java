/*
 * These tests call APSDK's host-facing entry points under Robolectric and check what reaches the
 * application shadow, the request server and the screens. They cover the permission request
 * through PermissionAct, the IMEI and SDK version sent with the auth request, and debug mode,
 * which is turned on either by a listed device IMEI or by debug_all. Each test that talks to the
 * network makes its own server with StandInSdk.serve(), sets its config before StandInSdk.init,
 * and waits on the recorder. stop() then clears LogUtils and the server.
 */
package com.ap.android.trunk.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ap.android.trunk.sdk.StandInSdk;
import com.ap.android.trunk.sdk.core.activity.APCoreDebugActivity;
import com.ap.android.trunk.sdk.core.receiver.DebugReceiver;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.PermissionAct;
import com.ap.android.trunk.sdk.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Permission request, host IMEI, SDK version, debug mode. */
@RunWith(RobolectricTestRunner.class)
public class HostCallsDebugTest {
    /**
     * The same value is set as the host's IMEI and, in one test, put into debug_devices. Debug
     * mode follows from that match, and its absence in hostImeiReachesRequestParams leaves debug
     * mode off.
     */
    private static final String IMEI = "860000000000017";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null in requestPermissionsAsksThenCloses, which never starts a server; stop() checks
     * for that.
     */
    private StandInServer server;

    @After
    public void stop() {
        // LogUtils is called statically, so the watcher and the log switch that
        // debugReceiverSchemes turns on would otherwise carry into the next test.
        LogUtils.setLogWatcher(null);
        LogUtils.logSwitch(false);
        if (server != null) {
            server.stop();
        }
    }

    /** Missing permissions open PermissionAct, which asks and closes once answered; granted ones open nothing. */
    @Test
    public void requestPermissionsAsksThenCloses() {
        // Both permissions are denied, so PermissionAct must ask for exactly these two, in this
        // order, as the assertion below checks.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        APSDK.requestSDKRequiredPermissions(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionAct.class.getName(), started.getComponent().getClassName());

        // Only create() is run; the permission request is already recorded after it, before any
        // answer.
        PermissionAct act = Robolectric.buildActivity(PermissionAct.class, started).create().get();
        ShadowActivity.PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(req.requestedPermissions));
        assertTrue(!act.isFinishing());
        // A mixed answer (one denied, one granted) is enough to close the activity; no permission
        // has to be granted.
        act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(act.isFinishing());

        // Clearing the queue makes the null below come from the second call alone, not from the
        // intent left by the first.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        APSDK.requestSDKRequiredPermissions(app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The host's IMEI and the SDK version go with the requests; a device not listed gets no debug mode. */
    @Test
    public void hostImeiReachesRequestParams() {
        server = StandInSdk.serve();
        // The IMEI is set before init so that it is in the first auth request read below.
        APSDK.setDeviceImei(IMEI);
        final StandInSdk.Recorder r = StandInSdk.init("appId-channelId");
        StandInSdk.await(() -> r.success);
        JSONObject auth = server.received(StandInServer.AUTH_API).get(0);
        assertEquals(IMEI, auth.optString("imei"));
        assertEquals(APSDK.getSdkVersion(), auth.optString("sdk_version"));
        // 72938 is the notification id the debug test reads. Here it is absent, because this IMEI
        // is not in debug_devices.
        assertNull(notificationManager().getNotification(72938));
    }

    /** A listed debug device gets a toast and an ongoing notification opening the debug screen. */
    @Test
    public void debugDeviceShowsNotificationAndScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server = StandInSdk.serve();
        // The config changes before init, so the CoreConfig that init fetches already lists this
        // device.
        server.config("CoreConfig").put("debug_devices", new JSONArray().put(IMEI));
        APSDK.setDeviceImei(IMEI);
        final StandInSdk.Recorder r = StandInSdk.init("appId-channelId");
        StandInSdk.await(() -> r.success);

        assertTrue(ShadowToast.shownToastCount() > 0);
        Notification n = notificationManager().getNotification(72938);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The notification's content intent must be immutable and must open APCoreDebugActivity.
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(APCoreDebugActivity.class.getName(), open.getComponent().getClassName());

        // setup() runs the full create/start/resume, so the text views are filled before they are
        // read.
        APCoreDebugActivity screen = Robolectric.buildActivity(APCoreDebugActivity.class, open).setup().get();
        assertEquals(APSDK.getSdkVersion(), text(screen, "appicplay_sdk_debug_versionView"));
        // The app info "appId-channelId" is split at the dash, and each half is shown in its own
        // view.
        assertEquals("appId", text(screen, "appicplay_sdk_debug_appIDView"));
        assertEquals("channelId", text(screen, "appicplay_sdk_debug_channelIDView"));
        assertEquals(app.getPackageName(), text(screen, "appicplay_sdk_debug_pkgView"));
        assertEquals(IMEI, text(screen, "appicplay_sdk_debug_imeiView"));
        GridView grid = (GridView) screen.findViewById(id("appicplay_sdk_debug_moduleGridView"));
        // Only the AD module is listed. Tapping item 0 starts the ad debug activity, which is
        // checked by class name string.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("AD", grid.getAdapter().getItem(0));
        grid.performItemClick(null, 0, 0);
        assertEquals("com.ap.android.trunk.sdk.ad.activity.APADDebugActvity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** debug for all registers DebugReceiver: log://, an opaque log:, debug:// and display://. */
    @Test
    public void debugReceiverSchemes() throws Exception {
        server = StandInSdk.serve();
        // debug_all set to 1 registers DebugReceiver with no IMEI involved.
        server.config("CoreConfig").put("debug_all", 1);
        final StandInSdk.Recorder r = StandInSdk.init("appId-channelId");
        StandInSdk.await(() -> r.success);
        final List<String> lines = new ArrayList<>();
        LogUtils.setLogWatcher(lines::add);

        send("log://true");
        LogUtils.i("T", "on");
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).endsWith("-[T]:\ton"));
        send("log:");
        send("log://false");
        LogUtils.i("T", "off");
        assertEquals(1, lines.size());

        send("debug://");
        assertEquals(APCoreDebugActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ShadowSettings.setCanDrawOverlays(false);
        send("display://CoreConfig");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        send("display://CoreConfig");
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = wm.getViews();
        // The overlay is taken to be the last view added to the window manager.
        View overlay = views.get(views.size() - 1);
        assertEquals("CoreConfig", ((TextView) overlay.findViewById(id("ap_sdk_titleView"))).getText().toString());
        assertTrue(((TextView) overlay.findViewById(id("ap_sdk_textView"))).getText().toString().contains("\"debug_all\":1"));
        // The close button must remove the overlay from the window manager.
        overlay.findViewById(id("ap_sdk_closeBtn")).performClick();
        assertTrue(!wm.getViews().contains(overlay));
    }

    private void send(String uri) {
        // Each send starts with DebugReceiver.lastReceiveTime at 0, whatever the previous send
        // left there. The action is the package name and the URI is the data, and idling the main
        // looper delivers the broadcast before the caller asserts.
        DebugReceiver.lastReceiveTime = 0;
        app.sendBroadcast(new Intent(app.getPackageName(), Uri.parse(uri)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowNotificationManager notificationManager() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private String text(APCoreDebugActivity screen, String name) {
        return ((TextView) screen.findViewById(id(name))).getText().toString();
    }
}
