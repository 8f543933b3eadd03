/*
 * Robolectric tests of the SDK's API ad path against a StandInServer, in which APIADLoader and
 * APIAPNative load ads and the tests tap views, answer confirm dialogs and play video. Each test
 * then checks which callbacks ran and which paths the server logged. Callbacks come back through
 * dynamic-proxy recorders that append to the shared log and capture the loaded APIAD. The tests
 * read hit counts and query strings from server.received(path). serveAd replaces the api_1001
 * route with one that edits the generated reply, including its Base64 JSON pubContent. Activity
 * and service starts are read back from the shadow application, so helpers such as answerConfirm
 * work only after the code under test has started the activity.
 */
package com.ap.android.trunk.sdk.ad.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ap.android.trunk.sdk.StandInSdk;
import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.activity.APADViewActivity;
import com.ap.android.trunk.sdk.ad.activity.APDialogActivity;
import com.ap.android.trunk.sdk.ad.api.endcard.EndCardWebView;
import com.ap.android.trunk.sdk.ad.listener.APAdNativeListener;
import com.ap.android.trunk.sdk.ad.nativ.APAdNative;
import com.ap.android.trunk.sdk.ad.nativ.fit.APIAPNative;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeFitListener;
import com.ap.android.trunk.sdk.ad.service.DownloadService;
import com.ap.android.trunk.sdk.ad.utils.AdConfig;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * The SDK's own ad platform against the stand-in server, after APSDK.init: the API ad request, its
 * materials and video cache, clicks (landing page, deep link, app downloads), show/video/close and
 * conversion tracking, the native ad over it and the video end cards.
 */
@RunWith(RobolectricTestRunner.class)
public class APIADTest {
    private StandInServer server;
    private Application app;
    private String base;
    /**
     * Callbacks are appended from whichever thread calls the listener while await polls the list,
     * so the list is synchronized; count also holds its lock, because iterating a synchronized
     * list is not guarded by the wrapper.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Written by the recorder and read by load's await loop on another thread, hence volatile.
     */
    private volatile Object loaded;

    /**
     * Edits one api_1001 reply in place: the whole reply, its first ad and that ad's decoded
     * pubContent, which serveAd re-encodes afterwards.
     */
    interface AdEdit {
        void apply(JSONObject reply, JSONObject ad, JSONObject pub) throws Exception;
    }

    @Before
    public void start() {
        server = StandInSdk.start();
        app = RuntimeEnvironment.getApplication();
        base = server.baseUrl();
        StandInSdk.await(() -> AdConfig.load(app).isNotEmpty());
        InProcessFileDownloader.bind(app);
    }

    @After
    public void stop() {
        // The deep-link tip is set through a static call, so it is reset here to keep the prompt
        // from clickOpensLandingPageOrConfirmedDeepLink out of later tests.
        APIAD.setDeepLinkTip("");
        server.stop();
    }

    /** Job 1: one POST to api_1001 with slot, source and request id; the reply parsed; FILL tracked. */
    @Test
    public void loaderRequestsSlotParsesAdAndTracksFill() throws Exception {
        // load returns only after the recorder has captured the ad or an onAdFailed has arrived.
        APIAD ad = load(StandInServer.SLOT_NATIVE, "req-1");
        JSONObject request = server.received("api_1001").get(0);
        assertEquals(StandInServer.SLOT_NATIVE, request.getString("slot_id"));
        assertEquals("affiliate-appId-channelId", request.getString("source"));
        assertEquals("req-1", request.getString("request_id"));
        APIAD.AdsBean bean = ad.ads.get(0);
        assertEquals("Stand-in ad", bean.getTitle());
        assertEquals(base + "m/icon.png", bean.getIconUrl());
        assertEquals(base + "m/image.png", bean.getScreenshotUrl());
        assertEquals(5f, bean.getRating(), 0);
        assertEquals(1200, (int) bean.getReviewCount());
        assertFalse(ad.isVideo());
        // The fill track arrives asynchronously, so it is awaited, and exactly one hit is
        // required.
        StandInSdk.await(() -> hits("t/fill") == 1);
    }

    @Test
    public void loaderFailsOnNoFillBadReplyOrNetworkError() {
        // Each route replaces the previous one: a 204 with empty ads, a 200 with no ads field, and
        // a handler that throws.
        server.route("api_1001", r -> new JSONObject().put("code", 204).put("requestId", "x").put("ads", new JSONArray()));
        assertNull(load(StandInServer.SLOT_NATIVE, "no-fill"));
        server.route("api_1001", r -> new JSONObject().put("code", 200));
        assertNull(load(StandInServer.SLOT_NATIVE, "bad-reply"));
        server.route("api_1001", r -> {
            throw new IllegalStateException("dropped");
        });
        assertNull(load(StandInServer.SLOT_NATIVE, "network"));
        // Each of the three cases gives exactly one onAdFailed, and load returns null for each.
        assertEquals(Arrays.asList("onAdFailed", "onAdFailed", "onAdFailed"), log);
        // No failed load tracks fill.
        assertEquals(0, hits("t/fill"));
    }

    /**
     * Jobs 2, 4 and 5: the native video ad asks api_1002 for its slot tracks, then the ad; icon,
     * image and video are loaded (video cached by FileDownloader); playing it tracks start, 50%,
     * pause, resume and completion, then the image end card with app info replaces the video.
     */
    @Test
    public void nativeVideoAdCachesVideoPlaysWithTrackingThenShowsEndCard() throws Exception {
        // The log must hold only onAdLoaded, which shows that the slot-track query, the materials
        // and the video cache all succeeded before the listener fired.
        APIAPNative nativeAd = loadNative(StandInServer.SLOT_VIDEO, APBaseAD.ADType.AD_TYPE_VIDEO, "req-v");
        assertEquals(Collections.singletonList("onAdLoaded"), log);
        JSONObject tracks = server.received("api_1002").get(0);
        assertEquals("appicplay", tracks.getString("platform"));
        assertEquals(StandInServer.SLOT_VIDEO, tracks.getString("slot_id"));
        assertTrue(hits("m/icon.png") > 0 && hits("m/image.png") > 0);
        APIAD ad = nativeAd.getApiAd();
        // The cached video's path is kept in apkPath; it must be video.mp4 inside the cache dir
        // and hold exactly the bytes the server returned.
        assertEquals(new File(APIAD.getVideoCacheDir(app), "video.mp4"), new File(ad.apkPath));
        assertEquals("stand-in video", new String(java.nio.file.Files.readAllBytes(new File(ad.apkPath).toPath()), StandardCharsets.UTF_8));
        StandInSdk.await(() -> hits("t/fill") == 1 && hits("t/slot_fill") == 1);

        nativeAd.onShow();
        StandInSdk.await(() -> hits("t/show") == 1 && hits("t/slot_show") == 1 && hits("t/video_start") == 1);
        // query is the raw query string the server logged for that hit.
        assertEquals("scene=2&d=3", query("t/video_start", 0));

        // Every media source now reports a 3000 ms duration with no preparation delay, so the
        // progress marks fall at fixed playback times.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        APIADVideoController controller = (APIADVideoController) nativeAd.getSafeVideoController();
        FrameLayout container = (FrameLayout) controller.buildView(320, 180);
        controller.play(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log.contains("onAdVideoCompleted")); // the video started
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // 2 s of 3 left: the 50% mark
        waitFor(() -> hits("t/video_50") == 1);
        // Pausing and then playing again at once must give exactly one video_pause hit and one
        // video_resume hit.
        controller.pause();
        controller.play(false);
        // After the earlier 1000 ms, 2000 ms of playback remain; 2500 ms covers that with margin,
        // so completion fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(log.contains("onAdDownloadFinished")); // the video completed
        waitFor(() -> hits("t/video_pause") == 1 && hits("t/video_resume") == 1 && hits("t/video_complete") == 1);
        assertEquals("end=3&last=1", query("t/video_complete", 0));

        // After completion the controller's viewState is the end card, and the card is the
        // container's first child, whose app info shows the ad title.
        assertEquals(APIADVideoController.ViewState.VIEW_STATE_ENDCARD, controller.viewState);
        View card = container.getChildAt(0);
        assertEquals(View.VISIBLE, card.findViewById(id("appic_interstitial_portrait_rootLayout")).getVisibility());
        assertEquals("Stand-in ad", ((TextView) card.findViewById(id("appic_app_info_app_name_text"))).getText().toString());
    }

    @Test
    public void nativeLoadFailsOnVideoCacheErrorOrTrackLimit() {
        // The video URL points at a path the server does not serve; the cache step fails and the
        // native ad reports render failed, though the server was still asked for the file.
        serveAd((reply, ad, pub) -> pub.getJSONObject("video").put("url", base + "m/missing.mp4"));
        loadNative(StandInServer.SLOT_VIDEO, APBaseAD.ADType.AD_TYPE_VIDEO, "req-missing");
        assertEquals(Collections.singletonList("onAdFailed:render failed."), log);
        assertTrue(hits("m/missing.mp4") > 0);

        log.clear();
        // A 403 from the slot-track query stops the load before the ad request, so api_1001 still
        // holds only the request from the first half.
        server.route("api_1002", r -> new JSONObject().put("code", 403));
        loadNative(StandInServer.SLOT_NATIVE, APBaseAD.ADType.AD_TYPE_NATIVE, "req-limit");
        assertEquals(Collections.singletonList("onAdFailed:ad's load exceeds the limit or querying ad's limit failed."), log);
        assertEquals(1, server.received("api_1001").size());
    }

    /** Job 3: a click opens the landing page (macros filled), or a deep link once confirmed. */
    @Test
    public void clickOpensLandingPageOrConfirmedDeepLink() {
        APIAD ad = load(StandInServer.SLOT_NATIVE, "req-lp");
        tap(ad);
        Intent landing = nextActivity(i -> i.getComponent() != null && i.getComponent().getClassName().equals(APADViewActivity.class.getName()));
        // The macros are filled from tap: the view is 200x100, down at (10,20) and up at (30,40),
        // giving w=200&h=100&dx=10&dy=20&ux=30&uy=40.
        assertEquals(base + "lp?w=200&h=100&dx=10&dy=20&ux=30&uy=40", landing.getStringExtra("url"));
        assertTrue(log.containsAll(Arrays.asList("onAdClicked", "onVideoStarted"))); // landing page opened
        StandInSdk.await(() -> hits("t/click") == 1);
        // The click track carries the same values plus a numeric ts.
        assertTrue(query("t/click", 0).matches("w=200&h=100&dx=10&dy=20&ux=30&uy=40&ts=\\d+"));

        handleScheme("standin");
        serveAd((reply, a, pub) -> a.put("deepLink", "standin://open"));
        APIAD.setDeepLinkTip("Open the app?");
        log.clear();
        tap(load(StandInServer.SLOT_NATIVE, "req-dl"));
        // The deep link starts only after the confirm dialog is answered; it is launched with
        // NEW_TASK because it starts outside an activity.
        answerConfirm(true);
        Intent open = nextActivity(i -> "standin://open".equals(i.getDataString()));
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The full callback order: load, click, prompt, then the deep link start.
        assertEquals(Arrays.asList("onAdLoaded", "onAdClicked", "onDeepLinkPrompted", "onDeepLinkStarted"), log);
    }

    /** Job 3: app downloads go to DownloadService; platform 1 fetches the click id and link first. */
    @Test
    public void clickStartsAppDownload() throws Exception {
        serveAd((reply, ad, pub) -> ad.put("isApp", true));
        APIAD direct = load(StandInServer.SLOT_NATIVE, "req-p0");
        tap(direct);
        Intent download = lastDownload();
        assertEquals(base + "lp?w=200&h=100&dx=10&dy=20&ux=30&uy=40", download.getStringExtra(DownloadService.KEY_URL));
        // The conversion link reaches DownloadService with its __ACTION_ID__ and __CLICK_ID__
        // macros still unfilled.
        assertEquals(base + "t/conversion?action=__ACTION_ID__&click=__CLICK_ID__", download.getStringExtra(DownloadService.KEY_CONVERSION_LINK));
        assertEquals("req-p0", download.getStringExtra(DownloadService.KEY_REQUEST_ID));
        assertTrue(log.contains("onDownloadStarted"));
        StandInSdk.await(() -> hits("t/download_start") == 1 && hits("t/conversion") == 1);
        // Starting the download also fires the conversion link, with action 5 substituted into it.
        assertTrue(query("t/conversion", 0).startsWith("action=5&"));
        tap(direct); // tapped again while it downloads: no second download
        assertEquals(1, downloads().size());

        // With plat 1 the landing page becomes a click URL that must be fetched first to get the
        // download link and the click id.
        serveAd((reply, ad, pub) -> {
            reply.put("plat", 1);
            ad.put("isApp", true).put("landingPage", base + "click?w=__WIDTH__");
        });
        log.clear();
        tap(load(StandInServer.SLOT_NATIVE, "req-p1"));
        StandInSdk.await(() -> log.contains("onDownloadStarted"));
        // the loading dialog, shown only after its request has ended, closes at once
        ActivityController<APDialogActivity> loading = Robolectric.buildActivity(APDialogActivity.class,
                nextActivity(i -> i.getComponent() != null && i.getComponent().getClassName().equals(APDialogActivity.class.getName()))).setup();
        assertTrue(loading.get().isFinishing());
        loading.pause().stop().destroy();
        // The click request had its __WIDTH__ macro filled from the 200-wide view.
        assertEquals("w=200", query("click", 0));
        download = lastDownload();
        // Both the download URL and the click id come from the click reply, not from the landing
        // page.
        assertEquals(base + "m/app.apk", download.getStringExtra(DownloadService.KEY_URL));
        assertEquals("standin-click", download.getStringExtra(DownloadService.KEY_CLICK_ID));
        StandInSdk.await(() -> hits("t/download_start") == 2 && hits("t/conversion") == 2);
        // The click id from the reply fills the download_start track and the conversion link's
        // __CLICK_ID__.
        assertEquals("click=standin-click", query("t/download_start", 1));
        assertEquals("action=5&click=standin-click", query("t/conversion", 1));

        // no link in the reply: a toast, no download, no "download started"
        server.file("click", "{\"ret\":1}".getBytes(StandardCharsets.UTF_8), "application/json");
        log.clear();
        tap(load(StandInServer.SLOT_NATIVE, "req-p1-none"));
        StandInSdk.await(() -> ShadowToast.showedToast("未获取到下载链接"));
        // The count stays at 2, one download from the direct ad and one from plat 1.
        assertEquals(2, downloads().size());
        assertFalse(log.contains("onDownloadStarted"));
    }

    /** Two ads loaded, the first (an app download) clicked: its download and tracking go under its own request id. */
    @Test
    public void clickedAdOfTwoCreditsItsOwnRequest() throws Exception {
        // Each served ad gets a download_complete track tagged with its own request id, so the hit
        // shows which request is credited.
        serveAd((reply, ad, pub) -> ad.put("isApp", true).getJSONObject("eventTracking")
                .put("58", new JSONObject().put("urls", new JSONArray().put(base + "t/download_complete?r=" + reply.getString("requestId")))));
        APAdNative first = new APAdNative(StandInServer.SLOT_NATIVE, recorder(APAdNativeListener.class));
        first.load();
        StandInSdk.await(() -> log.contains("onApAdNativeDidLoadSuccess"));
        // A second ad is loaded under a new request id, so crediting the wrong ad would put the
        // second id in the track.
        new APAdNative(StandInServer.SLOT_NATIVE, recorder(APAdNativeListener.class)).load();
        StandInSdk.await(() -> count("onApAdNativeDidLoadSuccess") == 2);
        FrameLayout box = new FrameLayout(app);
        first.registerContainerView(box);
        tap(box);
        // api_1001 requests are logged in load order, so index 0 belongs to the first ad.
        String firstId = server.received("api_1001").get(0).getString("request_id");
        String credited = lastDownload().getStringExtra(DownloadService.KEY_REQUEST_ID);
        APIAD.trackDownloadComplete("c-1", credited); // as DownloadService does once the file is in
        StandInSdk.await(() -> hits("t/download_complete") == 1);
        assertEquals("r=" + firstId, query("t/download_complete", 0));
    }

    /** Job 4: show, click and close (deep link declined) tracking of the native ad; conversions. */
    @Test
    public void nativeAdTracksShowClickCloseAndConversions() throws Exception {
        handleScheme("standin");
        serveAd((reply, ad, pub) -> ad.put("deepLink", "standin://open"));
        APIAPNative nativeAd = loadNative(StandInServer.SLOT_NATIVE, APBaseAD.ADType.AD_TYPE_NATIVE, "req-n");
        nativeAd.setDeeplinkTips("Open the app?");
        FrameLayout container = new FrameLayout(app);
        nativeAd.bindContainer(container);
        nativeAd.onShow();
        StandInSdk.await(() -> hits("t/show") == 1 && hits("t/slot_show") == 1);
        tap(container);
        // Declining the deep link closes the ad: click, slot_click and close are all tracked, and
        // the listener hears onAdClosed before onDeeplinkDismissed.
        answerConfirm(false);
        StandInSdk.await(() -> hits("t/click") == 1 && hits("t/slot_click") == 1 && hits("t/close") == 1);
        assertEquals(Arrays.asList("onAdLoaded", "onAdClicked", "onDeeplinkPrompted", "onAdClosed", "onDeeplinkDismissed"), log);

        // DownloadService and APKInstallReceiver report the download and install of that request
        APIAD.trackDownloadComplete("c-7", "req-n");
        APIAD.trackInstallComplete("c-7", "req-n");
        StandInSdk.await(() -> hits("t/download_complete") == 1 && hits("t/install_complete") == 1 && hits("t/conversion") == 2);
        assertEquals("click=c-7", query("t/download_complete", 0));
        // The two conversions may arrive in either order, so they are compared as a set: action 7
        // and action 6, each with click c-7.
        assertEquals(new HashSet<>(Arrays.asList("action=7&click=c-7", "action=6&click=c-7")),
                new HashSet<>(Arrays.asList(query("t/conversion", 0), query("t/conversion", 1))));

        // The bitmap is held before onDestroy so that its recycled state can be checked
        // afterwards.
        Bitmap image = nativeAd.getApiAd().largeImage;
        nativeAd.onDestroy();
        assertTrue(image.isRecycled());
    }

    /**
     * The HTML end card: its page, app links opened with NEW_TASK, a page download with no end
     * listener set; a URL end card shows its page again once its download is declined.
     */
    @Test
    public void htmlEndCardOpensAppLinksAndDownloads() {
        String html = "<html><body>end card</body></html>";
        // endCardHtml is Base64 text; the card must load the decoded HTML through
        // loadDataWithBaseURL.
        serveAd((reply, ad, pub) -> ad.put("endCardHtml", Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8))));
        APIAD ad = load(StandInServer.SLOT_VIDEO, "req-e");
        View card = new EndCardWebView(app, ad, EndCardWebView.TYPE_HTML, null).getView(new FrameLayout(app));
        WebView web = card.findViewById(id("appic_ad_end_card_web_view"));
        assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);

        handleScheme("market");
        // Once handleScheme makes market links resolvable, the client handles the link itself,
        // returns true and starts it with NEW_TASK.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=standin"));
        Intent market = nextActivity(i -> "market://details?id=standin".equals(i.getDataString()));
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A download requested by the page goes through the confirm dialog; after OK, the main
        // looper is advanced 200 ms before the service start is checked.
        shadowOf(web).getDownloadListener().onDownloadStart(base + "m/app.apk", "", "", "application/octet-stream", 12);
        answerConfirm(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(base + "m/app.apk", lastDownload().getStringExtra(DownloadService.KEY_URL));

        serveAd((reply, a, pub) -> a.put("endCard", base + "lp"));
        WebView page = new EndCardWebView(app, load(StandInServer.SLOT_VIDEO, "req-u"), EndCardWebView.TYPE_URL, null)
                .getView(new FrameLayout(app)).findViewById(id("appic_ad_end_card_web_view"));
        // The page is moved to the apk URL first, so the assertion shows that declining the
        // download reloads the end card URL lp.
        page.loadUrl(base + "m/app.apk");
        shadowOf(page).getDownloadListener().onDownloadStart(base + "m/app.apk", "", "", "application/octet-stream", 12);
        answerConfirm(false);
        assertEquals(base + "lp", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Resets loaded and snapshots the failure count so that the wait ends only on this call's own
     * outcome; returns null when the load fails.
     */
    private APIAD load(String slot, String requestId) {
        loaded = null;
        int failed = count("onAdFailed");
        APIADLoader loader = new APIADLoader(app, slot);
        loader.listener = recorder(APIAD.APIADListener.class);
        loader.load(requestId);
        StandInSdk.await(() -> loaded != null || count("onAdFailed") > failed);
        return (APIAD) loaded;
    }

    private APIAPNative loadNative(String slot, APBaseAD.ADType type, String requestId) {
        APBaseAD.ADParams params = new APBaseAD.ADParams("appId", slot, 10, 0);
        APIAPNative nativeAd = new APIAPNative(type, params, slot, slot, requestId, recorder(APNativeFitListener.class));
        nativeAd.load();
        // Any failure ends the wait, not only a new one, so callers clear log between native
        // loads.
        StandInSdk.await(() -> log.contains("onAdLoaded") || count("onAdFailed") > 0);
        return nativeAd;
    }

    /** A listener of the given type that logs each callback ("name", or "name:text" for a text argument). */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            String name = method.getName();
            // Only an APIAD argument is captured, so calls of other listener types cannot
            // overwrite loaded.
            if (name.equals("onAdLoaded") && args[0] instanceof APIAD) {
                loaded = args[0];
            }
            // A String second argument is appended after a colon, as in onAdFailed:render failed.;
            // args is null for methods without parameters.
            log.add(args != null && args.length > 1 && args[1] instanceof String ? name + ":" + args[1] : name);
            return null;
        }));
    }

    private void serveAd(AdEdit edit) {
        server.route("api_1001", r -> {
            // server.apiAd builds the default reply for the requested slot and request id, and the
            // edit is applied to that reply.
            JSONObject reply = server.apiAd(r.optString("slot_id"), r.optString("request_id"));
            JSONObject ad = reply.getJSONArray("ads").getJSONObject(0);
            // pubContent is Base64 of a JSON object, so it is decoded for editing and encoded
            // again before the reply is returned.
            JSONObject pub = new JSONObject(new String(Base64.getDecoder().decode(ad.getString("pubContent")), StandardCharsets.UTF_8));
            edit.apply(reply, ad, pub);
            ad.put("pubContent", Base64.getEncoder().encodeToString(pub.toString().getBytes(StandardCharsets.UTF_8)));
            return reply;
        });
    }

    /** Binds the ad to a 200x100 view and taps it: down at (10,20), up at (30,40). */
    private void tap(APIAD ad) {
        View view = new View(app);
        ad.bindView(view, view);
        tap(view);
    }

    /**
     * Laying the view out first gives it its 200x100 size before the down and up events are
     * dispatched.
     */
    private static void tap(View view) {
        view.layout(0, 0, 200, 100);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 40, 0));
    }

    /**
     * Builds the next dialog activity that was started and presses OK or cancel; the dialog's
     * listener runs during the click.
     */
    private void answerConfirm(boolean ok) {
        Intent intent = nextActivity(i -> i.getComponent() != null && i.getComponent().getClassName().equals(APDialogActivity.class.getName()));
        APDialogActivity dialog = Robolectric.buildActivity(APDialogActivity.class, intent).setup().get();
        dialog.findViewById(id(ok ? "appic_ad_confirm_dialog_okBtn" : "appic_ad_confirm_dialog_cancelBtn")).performClick();
    }

    /**
     * Drains started activities in order and discards those that do not match, so a later call
     * cannot see an intent skipped here.
     */
    private Intent nextActivity(Predicate<Intent> match) {
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (match.test(i)) {
                return i;
            }
        }
        // Reached when the queue runs dry with no match.
        throw new AssertionError("no such activity started");
    }

    /**
     * getAllStartedServices keeps every start, so a repeated tap shows up as a larger list.
     */
    private List<Intent> downloads() {
        List<Intent> list = new ArrayList<>();
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(DownloadService.class.getName())) {
                list.add(i);
            }
        }
        return list;
    }

    private Intent lastDownload() {
        List<Intent> list = downloads();
        assertFalse("no download started", list.isEmpty());
        return list.get(list.size() - 1);
    }

    /** An installed app whose activity opens links of the given scheme. */
    private void handleScheme(String scheme) {
        // Adds an activity to the shadow package manager and gives it a VIEW, DEFAULT and
        // BROWSABLE filter, so links of that scheme resolve to it.
        ComponentName target = new ComponentName("com.standin.target", "com.standin.target.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
        } catch (Exception e) {
            // The checked exception is rethrown as an assertion failure so that the test stops
            // here.
            throw new AssertionError(e);
        }
    }

    private int count(String entry) {
        synchronized (log) {
            // Counts exact entries plus those with a text suffix, so onAdFailed matches both
            // onAdFailed and onAdFailed:render failed.
            return Collections.frequency(log, entry) + (int) log.stream().filter(e -> e.startsWith(entry + ":")).count();
        }
    }

    private int hits(String path) {
        return server.received(path).size();
    }

    private String query(String path, int index) {
        return server.received(path).get(index).optString("query");
    }

    private int id(String name) {
        return IdentifierGetter.getIDIdentifier(app, name);
    }

    /** Waits without moving the main looper's clock (the video's progress timer samples real time). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 10 s wall-clock limit; each round runs the looper tasks already due without moving its
        // clock, then sleeps 20 ms so that real time moves on.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
