package com.ap.android.trunk.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.ap.android.trunk.sdk.StandInSdk;
import com.ap.android.trunk.sdk.ad.activity.APADViewActivity;
import com.ap.android.trunk.sdk.ad.activity.APDialogActivity;
import com.ap.android.trunk.sdk.ad.api.APIAD;
import com.ap.android.trunk.sdk.ad.receiver.ADReceiver;
import com.ap.android.trunk.sdk.ad.receiver.APKInstallReceiver;
import com.ap.android.trunk.sdk.ad.tick.TickAdBanner;
import com.ap.android.trunk.sdk.ad.utils.AdAuxiliaryUtils;
import com.ap.android.trunk.sdk.ad.utils.AdConfig;
import com.ap.android.trunk.sdk.ad.utils.ToastUtils;
import com.ap.android.trunk.sdk.core.base.ad.AdManager;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.standin.StandInServer;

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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The ad module as APSDK.init starts it against the stand-in server: APAD.init, the debug
 * receiver's platform override, the landing page and the confirm dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AdModuleTest {
    /**
     * A new server is started for each test and stopped in stop; received(path) returns the JSON
     * bodies it logged for that path.
     */
    private StandInServer server;
    private Application app;

    @Before
    public void start() {
        server = StandInSdk.start();
        app = RuntimeEnvironment.getApplication();
        // Blocks until the config fetch has landed, so that AdConfig.getAdType and
        // getIncentivizedSlot below do not race it.
        StandInSdk.await(() -> AdConfig.load(app).isNotEmpty());
    }

    @After
    public void stop() {
        // platformListCache is static, so without this clear an override left by
        // receiverOverridesAndClearsPlatforms would carry into later tests.
        APBaseAD.platformListCache.clear();
        server.stop();
    }

    /** APAD.init: wrappers read from ad_config.appic, "AdConfig" fetched, both receivers registered. */
    @Test
    public void apadStartsWithWrappersConfigAndReceivers() {
        assertTrue(AdAuxiliaryUtils.isInitialized());
        assertTrue(AdManager.exists(app));
        // the tick wrappers, over the embedded network
        assertTrue(AdManager.getInstance().getAdBanner("tick") instanceof TickAdBanner);
        assertTrue(AdManager.getInstance().getAdSDK("tick").isSDKAvaliable(app));
        // The config maps the video slot to the incentivized type, and that same slot is what
        // getIncentivizedSlot reports.
        assertEquals("incentivized", AdConfig.getAdType(StandInServer.SLOT_VIDEO));
        assertEquals(StandInServer.SLOT_VIDEO, AdConfig.getIncentivizedSlot());

        // Each flag is OR-accumulated over every registered receiver, so the order of
        // registrations and any extra registrations do not matter; one matching registration of
        // each kind is enough.
        boolean install = false, debug = false;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof APKInstallReceiver) {
                install |= w.getIntentFilter().hasAction(Intent.ACTION_PACKAGE_ADDED) && w.getIntentFilter().hasDataScheme("package");
            }
            if (w.getBroadcastReceiver() instanceof ADReceiver) {
                // The debug receiver's filter uses the package name as its action and modify as
                // its data scheme, which is the shape broadcast sends.
                debug |= w.getIntentFilter().hasAction(app.getPackageName()) && w.getIntentFilter().hasDataScheme("modify");
            }
        }
        assertTrue(install && debug);
    }

    /** modify://<adType>/<p1,p2> sets a type's platform list; modify://clear/<adType> and modify://clear drop it. */
    @Test
    public void receiverOverridesAndClearsPlatforms() {
        // Two types are set before one is cleared, so the test can show that clear/banner removes
        // only banner.
        broadcast("modify://banner/appicplay,tick");
        broadcast("modify://native/tick_native");
        // The segment after the type is split on commas into an ordered list, so appicplay,tick
        // becomes [appicplay, tick].
        assertEquals(java.util.Arrays.asList("appicplay", "tick"), APBaseAD.platformListCache.get("banner"));
        broadcast("modify://clear/banner");
        assertFalse(APBaseAD.platformListCache.containsKey("banner"));
        assertTrue(APBaseAD.platformListCache.containsKey("native"));
        // With no type after clear, every entry is dropped.
        broadcast("modify://clear");
        assertTrue(APBaseAD.platformListCache.isEmpty());
    }

    /** The landing page loads its URL, reports close to the listener and the landing path to api_1008. */
    @Test
    public void landingPageOpensUrlAndReportsPath() throws Exception {
        final List<String> calls = new ArrayList<>();
        // A dynamic proxy records each listener method's name, so the assertion below checks which
        // callbacks ran and in what order without implementing the interface.
        APIAD.APIADListener listener = (APIAD.APIADListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{APIAD.APIADListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        String url = server.baseUrl() + "landing";
        // start only fires an Intent; the activity is built from that Intent next so that its
        // lifecycle can be driven through the controller.
        APADViewActivity.start(app, url, "Title", "slot1", "", "lp1", listener);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<APADViewActivity> controller = Robolectric.buildActivity(APADViewActivity.class, intent).setup();
        APADViewActivity activity = controller.get();

        WebView webView = activity.findViewById(IdentifierGetter.getIDIdentifier(activity, "appic_ad_webview_webview"));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Title", ((TextView) activity.findViewById(IdentifierGetter.getIDIdentifier(activity, "appic_ad_webview_titleView"))).getText().toString());
        activity.findViewById(IdentifierGetter.getIDIdentifier(activity, "appic_ad_webview_closeBtn")).performClick();
        assertTrue(activity.isFinishing());
        // Opening and closing the page reach the listener as onVideoStarted then onVideoEnded, in
        // that order and nothing else.
        assertEquals(java.util.Arrays.asList("onVideoStarted", "onVideoEnded"), calls);

        // The api_1008 report is awaited only after the activity has been taken through pause,
        // stop and destroy.
        controller.pause().stop().destroy();
        StandInSdk.await(() -> !server.received("api_1008").isEmpty());
        // Only the first logged report is checked; its landing_id and landing_url echo the id and
        // URL given to start.
        JSONObject report = server.received("api_1008").get(0);
        assertEquals("lp1", report.optString("landing_id"));
        assertEquals(url, report.optString("landing_url"));
    }

    /** A confirm dialog from the application context: the answer reaches the listener and closes it; a toast. */
    @Test
    public void confirmDialogAnsweredAndToastShown() {
        final List<String> answers = new ArrayList<>();
        // showConfirm takes no Context, yet it still starts an activity from the application, and
        // getNextStartedActivity returns that activity.
        APDialogActivity.showConfirm("Download?", new APDialogActivity.DialogListener() {
            @Override
            public void onCancel() {
                answers.add("cancel");
            }

            @Override
            public void onConfirm() {
                answers.add("confirm");
            }
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        APDialogActivity activity = Robolectric.buildActivity(APDialogActivity.class, intent).setup().get();
        TextView msg = activity.findViewById(IdentifierGetter.getIDIdentifier(activity, "appic_ad_confirm_dialog_msgView"));
        assertEquals("Download?", msg.getText().toString());
        activity.findViewById(IdentifierGetter.getIDIdentifier(activity, "appic_ad_confirm_dialog_okBtn")).performClick();
        // Pressing OK calls onConfirm once and never onCancel.
        assertEquals(java.util.Collections.singletonList("confirm"), answers);
        assertTrue(activity.isFinishing());

        // the toast shows its message through the appic_ad_toast layout
        ToastUtils.showToast(app, "Downloading");
        TextView tips = ShadowToast.getLatestToast().getView().findViewById(IdentifierGetter.getIDIdentifier(app, "appic_ad_toast_tipsView"));
        assertEquals("Downloading", tips.getText().toString());
    }

    /**
     * Sends an Intent whose action is the package name and whose data is the URI, matching the
     * debug receiver's filter; idling the main looper runs the receiver before the caller asserts.
     */
    private void broadcast(String uri) {
        app.sendBroadcast(new Intent(app.getPackageName()).setData(Uri.parse(uri)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
