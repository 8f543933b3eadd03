/*
 * Ad module built on APFuncModule. init() keeps one static instance, destroying any previous one
 * and re-initializing AdManager before creating the next. stuffInConstructor registers two
 * broadcast receivers on the application context, one for package installs and one for a debug
 * action, and keeps them in fields so destroy() can unregister them. When the module's config is
 * fetched, the AdMob and Facebook SDKs are started from its mediation settings. A static download
 * flag, separate from any instance, is read and written through its getter and setter.
 */
package com.ap.android.trunk.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.support.annotation.Keep;

import com.ap.android.trunk.sdk.ad.receiver.ADReceiver;
import com.ap.android.trunk.sdk.ad.receiver.APKInstallReceiver;
import com.ap.android.trunk.sdk.ad.utils.AdAuxiliaryUtils;
import com.ap.android.trunk.sdk.ad.utils.AdConfig;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.APFuncModule;
import com.ap.android.trunk.sdk.core.base.ad.AdManager;
import com.ap.android.trunk.sdk.core.base.ad.AdSDK;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

public class APAD extends APFuncModule {
    private static final String TAG = "APAD";
    private static APAD instance;
    /**
     * Default module settings as JSON text: the top-level switch "ad", per-format switches and
     * timings in "ad_config" (for example request timeout 45, retry interval 5, retry count 3),
     * native request and landing settings, and a mediation map of ad slots keyed by slot id.
     */
    public static final String DEFAULT_CONFIG = "{\"ad\":1,\"ad_config\":{\"ad_banner\":0,\"ad_banner_refresh_interval\":45,\"ad_splash\":1,\"ad_splash_wait_time\":3,\"ad_splash_show_time\":5,\"ad_interstitial\":1,\"ad_incentivized\":0,\"ad_request_timeout\":45,\"ad_retry_interval\":5,\"ad_retry_count\":3},\"ad_native_config\":{\"ad_native_reqapi\":\"api_1001\",\"ad_native_lpwv\":\"wv_1001\",\"ad_native_valid_landing_url_scheme\":[\"http\",\"https\",\"about\"]},\"ad_mediation_config\":{\"ad_slots\":{\"<slotID>\":{\"ad_type\":\"splash\",\"ad_mediation\":{\"native_placementid\":\"<slotID>\",\"native_weight\":10,\"splash_orientation\":0}}}}}";
    /**
     * True until changed; isMobileNetworkDirectlyDownload returns this flag.
     */
    private static boolean mobileNetworkDirectlyDownload = true;
    /**
     * Receivers registered by this module, unregistered again in destroy().
     */
    private APKInstallReceiver installReceiver;
    private ADReceiver debugReceiver;

    public static boolean isMobileNetworkDirectlyDownload() {
        return mobileNetworkDirectlyDownload;
    }

    public static void setIsMobileNetworkDirectlyDownload(boolean enabled) {
        mobileNetworkDirectlyDownload = enabled;
    }

    private APAD(Context context) {
        super(context, "", "", false);
    }

    /**
     * The method is synchronized on the class, so two concurrent calls cannot both replace the
     * instance. Any previous instance is destroyed first, releasing its receivers before AdManager
     * is initialized again.
     */
    @Keep
    public static synchronized void init(Context context) {
        if (APAD.instance != null) {
            APAD.instance.destroy();
            APAD.instance = null;
        }

        AdManager.init(context);
        AdAuxiliaryUtils.markInitialized();

        APAD.instance = new APAD(context);
    }

    /**
     * Registers a new install receiver on the application context for PACKAGE_ADDED broadcasts
     * that use the "package" data scheme.
     */
    private static void registerAppInstallReceiver(Context context) {
        LogUtils.i("APAD", "registerAppInstallReceiver");
        APKInstallReceiver receiver = new APKInstallReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addDataScheme("package");
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    /**
     * The filter matches broadcasts whose action equals the app's own package name and whose data
     * URI uses the "modify" scheme.
     */
    private static void registerDebugReceiver(Context context) {
        LogUtils.i("APAD", "registerDebugReceiver.");
        ADReceiver receiver = new ADReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(context.getPackageName());
        filter.addDataScheme("modify");
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    private static void initAdManager(Context context) {
        AdManager.init(context);
        AdAuxiliaryUtils.markInitialized();
    }

    /**
     * Runs only when the loaded AdConfig is not empty; otherwise it logs and skips both SDKs.
     */
    private static void initThirdPartySdks() {
        LogUtils.v("APAD", "third party sdk init...");
        if (AdConfig.load(APCore.getContext()).isNotEmpty()) {
            AdSDK admobSdk = AdManager.getInstance().getAdSDK("admob");
            AdConfig.load(APCore.getContext());
            // AdMob needs an app id. The key comes from the SDK and the value from the mediation
            // settings, and it is passed as the single map entry "appID". A null value skips
            // AdMob, but Facebook may still start.
            String appId = AdConfig.getMediationString(admobSdk.getAppIDKey());
            if (admobSdk.isSDKAvaliable(APCore.getContext()) && appId != null) {
                admobSdk.init(CoreUtils.buildMap(new String[]{"appID"}, new Object[]{appId}));
            }
            AdSDK facebookSdk = AdManager.getInstance().getAdSDK("facebook");
            if (facebookSdk.isSDKAvaliable(APCore.getContext())) {
                // Facebook is started with no parameters whenever its SDK is available.
                facebookSdk.init(null);
            }
            return;
        }
        LogUtils.v("APAD", "ad config no exist, skip init third party sdk.");
    }

    private static void initFacebookSdk() {
        AdSDK facebookSdk = AdManager.getInstance().getAdSDK("facebook");
        if (facebookSdk.isSDKAvaliable(APCore.getContext())) {
            facebookSdk.init(null);
        }
    }

    private static void initAdmobSdk() {
        AdSDK admobSdk = AdManager.getInstance().getAdSDK("admob");
        AdConfig.load(APCore.getContext());
        String appId = AdConfig.getMediationString(admobSdk.getAppIDKey());
        if (admobSdk.isSDKAvaliable(APCore.getContext()) && appId != null) {
            admobSdk.init(CoreUtils.buildMap(new String[]{"appID"}, new Object[]{appId}));
        }
    }

    /**
     * Does nothing on activity resume or pause.
     */
    @Override
    protected void activityOnResume(Activity activity) {
    }

    @Override
    protected void activityOnPause(Activity activity) {
    }

    @Override
    protected void stuffInConstructor() {
        // Uses APCore's context rather than the constructor argument, and registers on the
        // application context so the receivers are not tied to an activity's lifetime.
        Context context = APCore.getContext();

        LogUtils.i("APAD","registerAppInstallReceiver");

        // Kept in a field, unlike the static helper's receiver, so destroy() can unregister it.
        installReceiver = new APKInstallReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addDataScheme("package");
        context.getApplicationContext().registerReceiver(installReceiver, filter);

        context = APCore.getContext();

        LogUtils.i("APAD","registerDebugReceiver.");

        debugReceiver = new ADReceiver();
        IntentFilter debugFilter = new IntentFilter();
        debugFilter.addAction(context.getPackageName());
        debugFilter.addDataScheme("modify");
        context.getApplicationContext().registerReceiver(debugReceiver, debugFilter);
    }

    /**
     * Third-party SDKs start once the "AdConfig" config holds their app ids.
     */
    @Override
    protected void stuffAfterConfigFetched() {
        initThirdPartySdks();
    }

    @Override
    public void destroy() {
        // Unregistration failures, such as a receiver that was never registered, are logged as
        // warnings instead of propagating.
        super.destroy();
        Context context = APCore.getContext().getApplicationContext();
        try {
            context.unregisterReceiver(installReceiver);
            context.unregisterReceiver(debugReceiver);
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
    }

    @Override
    public String getModuleConfigType() {
        return "AdConfig";
    }
}
