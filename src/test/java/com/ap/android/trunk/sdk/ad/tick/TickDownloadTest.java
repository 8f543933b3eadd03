package com.ap.android.trunk.sdk.ad.tick;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ap.android.trunk.sdk.StandInSdk;
import com.ap.android.trunk.sdk.ad.banner.APBanner;
import com.ap.android.trunk.sdk.ad.listener.APAdRewardVideoListener;
import com.ap.android.trunk.sdk.ad.listener.APBannerADListener;
import com.ap.android.trunk.sdk.ad.utils.AdConfig;
import com.ap.android.trunk.sdk.ad.video.APAdRewardVideo;
import com.ap.android.trunk.sdk.standin.StandInServer;
import com.ap.x.t.activity.RVAct;
import com.ap.x.t.components.DownloadService;
import com.ap.x.t.report.ReportConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A tick ad of interaction type 4 (a download ad: its link is the app "m/game.apk", package
 * com.example.game) from APSDK.init: the reward page's end card and a banner hand the link to the
 * network's download library, whose ad listener reports the download (the stats sender logs each
 * event), hands the app to the installer, retries a failed answer and goes on after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class TickDownloadTest {
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private static final byte[] APK = new byte[20000];
    private StandInServer server;
    private Application app;
    private Activity host;
    private ActivityController<RVAct> page;
    private final List<String> log = new ArrayList<>();

    @Before
    public void start() throws Exception {
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) i;
        }
        server = StandInSdk.serve();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.ap.x.t.LOCAL_SERVER_HOST", server.baseUrl() + "xt");
        JSONObject slots = server.config("AdConfig").getJSONObject("ad_mediation_config").getJSONObject("ad_slots");
        for (String type : new String[]{"banner", "incentivized"}) {
            slots.put("xt_" + type, new JSONObject().put("ad_type", type).put("ad_mediation", new JSONObject()
                    .put("toutiao_tick_placementid", "tick_" + type).put("toutiao_tick_weight", 10)));
        }
        server.route("xt/ad", r -> {
            JSONObject answer = server.xtAd(StandInServer.query(r, "slot_id"), Integer.parseInt(StandInServer.query(r, "ad_type")));
            answer.getJSONArray("ads").getJSONObject(0).put("interaction_type", 4)
                    .put("landing_url", server.baseUrl() + "m/game.apk").put("package_name", "com.example.game");
            return answer;
        });
        server.file("m/game.apk", APK, APK_TYPE);
        StandInSdk.Recorder sdk = StandInSdk.init("appId-channelId");
        StandInSdk.await(() -> sdk.success && AdConfig.load(app).isNotEmpty());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The ad's download, tapped on the reward page's end card, is heard and reported as the ad's. */
    @Test
    public void endCardDownloadIsReportedWithTheAd() {
        tapEndCard("m/game.apk");
        StandInSdk.await(() -> stats().contains("rewarded_video/download_finish ad 1001"));
        assertTrue(stats().contains("rewarded_video/click ad 1001"));
        assertTrue(stats().contains("app_download/rewarded_video ad 0")); // the start, with the ad in its extra
    }

    /** The finished app goes to the installer; once it is installed, the page's return tells the ad. */
    @Test
    public void finishedAppIsInstalled() throws Exception {
        int listening = packageAddedReceivers();
        tapEndCard("m/game.apk");
        Intent[] install = new Intent[1];
        StandInSdk.await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(APK_TYPE, install[0].getType());
        assertArrayEquals(APK, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
        PackageInfo added = new PackageInfo();
        added.packageName = "com.example.game";
        shadowOf(app.getPackageManager()).installPackage(added);
        StandInSdk.await(() -> packageAddedReceivers() > listening);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(listening, packageAddedReceivers());
        page.pause().resume();
        StandInSdk.await(() -> stats().contains("rewarded_video/install_finish ad 1001"));
    }

    private int packageAddedReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            n += w.getIntentFilter().hasAction(Intent.ACTION_PACKAGE_ADDED) ? 1 : 0;
        }
        return n;
    }

    /** A dropped first answer is asked again, once the delay the network's settings turn on is over. */
    @Test
    public void failedAnswerIsRetriedAfterTheDelay() throws Exception {
        server.route("m/once.apk", r -> {
            server.file("m/once.apk", APK, APK_TYPE);
            throw new IllegalStateException("dropped");
        });
        showPage();
        ReportConfig.saveConfig(new JSONObject().put("need_retry_delay", 1).toString());
        tap("m/once.apk");
        for (int i = 0; i < 50; i++) { // a second with the clock standing still: no retry yet
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(server.received("m/once.apk").size() < 2);
        StandInSdk.await(() -> stats().contains("rewarded_video/download_finish ad 1001"));
        assertEquals(2, server.received("m/once.apk").size());
    }

    /** A download cut off (its retries too) goes on from its stored bytes after a restart. */
    @Test
    public void restartGoesOnFromTheStoredBytes() throws Exception {
        server.file("m/game.apk", APK, APK_TYPE, 5000);
        tapEndCard("m/game.apk");
        StandInSdk.await(() -> stats().contains("rewarded_video/download_failed ad 1001"));
        int before = server.received("m/game.apk").size();
        StandInSdk.restartDownloads();
        server.file("m/game.apk", APK, APK_TYPE);
        tapEndCard("m/game.apk");
        StandInSdk.await(() -> stats().contains("rewarded_video/download_finish ad 1001"));
        List<JSONObject> after = server.received("m/game.apk").subList(before, server.received("m/game.apk").size());
        for (JSONObject request : after) {
            assertTrue(request.toString(), request.optString("method").equals("HEAD") || request.optString("range").equals("bytes=5000-"));
        }
    }

    /** A banner's click on a download ad downloads its app instead of opening the link. */
    @Test
    public void bannerClickDownloadsTheApp() {
        FrameLayout container = new FrameLayout(host);
        host.setContentView(container);
        new APBanner(host, "xt_banner", recorder(APBannerADListener.class)).loadBanner(container);
        StandInSdk.await(() -> log.contains("success"));
        ((ViewGroup) container.getChildAt(0)).getChildAt(0).performClick();
        runService();
        StandInSdk.await(() -> stats().contains("banner_ad/download_finish ad 1001"));
        assertEquals("file", shadowOf(app).getNextStartedActivity().getData().getScheme());
    }

    /** Shows the tick reward video and taps the download of this file on its end card. */
    private void tapEndCard(String path) {
        showPage();
        tap(path);
    }

    private void showPage() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        log.clear();
        APAdRewardVideo video = new APAdRewardVideo("xt_incentivized", recorder(APAdRewardVideoListener.class));
        video.load();
        StandInSdk.await(() -> log.contains("onAPAdRewardVideoLoadSuccess"));
        video.presentWithViewContainer(host);
        page = Robolectric.buildActivity(RVAct.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private void tap(String path) {
        WebView endcard = page.get().findViewById(app.getResources().getIdentifier("ap_x_t_endcard_webview", "id", app.getPackageName()));
        shadowOf(endcard).getDownloadListener().onDownloadStart(server.baseUrl() + path, "", "", APK_TYPE, APK.length);
        runService();
    }

    /** Plays the system: starts the DownloadService the library asked for. */
    private void runService() {
        Intent[] started = new Intent[1];
        StandInSdk.await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(DownloadService.class.getName()));
        Robolectric.buildService(DownloadService.class, started[0]).create().startCommand(0, 1);
    }

    /** The events the download library's stats sender got: "tag/label ad id". */
    private static List<String> stats() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatsEventSender")) {
            events.add(item.msg.substring("stat ".length()));
        }
        return events;
    }

    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, a) -> {
            log.add(method.getName());
            return null;
        }));
    }
}
