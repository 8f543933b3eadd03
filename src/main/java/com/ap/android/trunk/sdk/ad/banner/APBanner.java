/*
 * Loads banner ads from three platforms into a fixed 300x50 dp slot inside a container the host
 * supplies, and rotates them on a timer. loadBanner inflates the inner container and starts
 * loading through the base class, and onPlatformRequested starts one request per platform name,
 * whose callbacks report back through onPlatformSuccess, onPlatformFailed and onPlatformClick. The
 * wrapped listener shows the first loaded ad at once; after that, showChosenAd swaps the on-screen
 * ad, destroys the previous one and queues the next refresh message on refreshHandler. Showing is
 * put off while the container is not visible or the host activity is paused, and either resume or
 * show retries it. destroy unregisters the lifecycle callbacks, cancels refreshes, destroys the
 * ads it holds and recycles the background bitmaps.
 */
package com.ap.android.trunk.sdk.ad.banner;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.APAD;
import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.listener.APBannerADListener;
import com.ap.android.trunk.sdk.ad.listener.ListenerDispatcher;
import com.ap.android.trunk.sdk.ad.nativ.fit.APIAPNative;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeFitListener;
import com.ap.android.trunk.sdk.ad.nativ.fit.TickAPNative;
import com.ap.android.trunk.sdk.ad.utils.AdConfig;
import com.ap.android.trunk.sdk.ad.utils.MaterialLoader;
import com.ap.android.trunk.sdk.ad.utils.ViewUtils;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.base.ad.AdBanner;
import com.ap.android.trunk.sdk.core.base.ad.AdManager;
import com.ap.android.trunk.sdk.core.base.listener.AdListener;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class APBanner extends APBaseAD {

    private static final String LOG_TAG = "APBanner";
    private static final int MSG_REFRESH = 0x0;

    /**
     * Built with no Looper argument, so it binds to the thread that constructs the banner and
     * throws on a thread without a Looper. Refresh messages then run showChosenAd on that thread,
     * and showChosenAd touches views.
     */
    Handler refreshHandler = new Handler() {

        // Only MSG_REFRESH does anything; each such message tries one ad swap, and showChosenAd
        // itself queues the next message when it succeeds.
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    LogUtils.i(LOG_TAG, "banner refresh.");
                    showChosenAd();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Delay in seconds between ad swaps, read from AdConfig in the constructor and again on every
     * reloadDelayed; startReloadTimer multiplies it by 1000 for the handler.
     */
    int refreshIntervalSeconds;

    /**
     * Container passed to loadBanner; it stays null until then, which both blocks showing and lets
     * loadBanner reject a second call.
     */
    ViewGroup bannerContainer;

    /**
     * Mirrors the host activity's pause state from hostLifecycle; showChosenAd will not swap ads
     * while it is true.
     */
    boolean activityPaused = false;
    /**
     * Set when showChosenAd was asked to show but the container was hidden or the activity paused;
     * resume and onShowInternal check it to retry at once.
     */
    boolean showDeferred = false;
    /**
     * Starts true so the first successful load shows an ad straight away; showChosenAd sets it
     * back to true when it finds nothing loaded and has to reload.
     */
    boolean immediatelyShowAfterLoad = true;

    /**
     * The ad whose view is in adContainer now, kept apart from loadedAds so it can be destroyed
     * when the next ad replaces it or in destroy.
     */
    ADPlatform shownAd;

    /**
     * Inflated child of bannerContainer, sized 300x50 dp, into which each ad view is added.
     */
    ViewGroup adContainer;

    /**
     * Drawable resource names for the bundled backgrounds; getBackgroundBitmap picks one at random
     * when no configured background has been downloaded.
     */
    private static final String[] bannerImageNames = new String[]{
            "appic_ad_banner1",
            "appic_ad_banner2",
            "appic_ad_banner3",
            "appic_ad_banner4",
            "appic_ad_banner5"
    };

    /**
     * Static, so one time-seeded generator is shared by all banners.
     */
    private static Random random = new Random(System.currentTimeMillis());

    /**
     * Keyed by resource name, so each bundled background is decoded at most once per banner;
     * destroy recycles and clears it.
     */
    private Map<String, Bitmap> backgroundCache = new HashMap<String, Bitmap>();
    /**
     * Hex colour strings without a leading '#', read by readBannerStyle; getTitleColor and
     * getDescriptionColor prepend the '#'.
     */
    private String titleColor;
    private String descriptionColor;
    private String backgroundImageUrl;
    /**
     * Written by the MaterialLoader callback when the download finishes; until then it is null and
     * getBackgroundBitmap falls back to bundled images.
     */
    Bitmap backgroundBitmap;

    /**
     * The order matters: the listener is wrapped before anything can load, the style must be read
     * before loadBackgroundImage uses its URL, and hostLifecycle is already set because field
     * initialisers run before this body continues after super.
     */
    public APBanner(Activity activity, String slotID, final APBannerADListener adListener) {
        super(activity, slotID, ADType.AD_TYPE_BANNER.value, "ad_banner_retry_count", "ad_banner_retry_interval", "ad_banner", new ListenerDispatcher());

        // set listener
        setListener(adListener);

        // read banner colors and background image from the slot config
        readBannerStyle();

        // download the configured background image
        loadBackgroundImage();

        // Loads the config before reading the refresh interval, as readBannerStyle and
        // reloadDelayed also do before reading it.
        AdConfig.load(APCore.getContext());
        refreshIntervalSeconds = AdConfig.getBannerRefreshInterval();

        // The host activity's pause and resume set activityPaused.
        hostActivity = activity;
        // Registered on the Application, so it is called for every activity; the callbacks filter
        // on hostActivity, and destroy unregisters them.
        activity.getApplication().registerActivityLifecycleCallbacks(hostLifecycle);
    }

    /**
     * Compared by reference in hostLifecycle, so events from any other activity are ignored.
     */
    Activity hostActivity;

    /**
     * While the host activity is paused, refreshes are deferred; on its resume a deferred show is
     * retried at once.
     */
    private final Application.ActivityLifecycleCallbacks hostLifecycle = new Application.ActivityLifecycleCallbacks() {
        // Only resume and pause matter here; the other callbacks are empty.
        public void onActivityCreated(Activity a, Bundle bundle) {
        }

        public void onActivityStarted(Activity a) {
        }

        // A refresh that showChosenAd deferred while paused is retried here right away instead of
        // waiting for the next timer tick.
        public void onActivityResumed(Activity a) {
            if (a == hostActivity) {
                activityPaused = false;
                if (showDeferred) {
                    refreshNow();
                }
            }
        }

        // Setting the flag makes the next showChosenAd defer instead of swapping views in an
        // activity that is not in front.
        public void onActivityPaused(Activity a) {
            if (a == hostActivity) {
                activityPaused = true;
            }
        }

        public void onActivityStopped(Activity a) {
        }

        public void onActivitySaveInstanceState(Activity a, Bundle bundle) {
        }

        public void onActivityDestroyed(Activity a) {
        }
    };

    /**
     * Runs after readBannerStyle in the constructor because it needs backgroundImageUrl. With no
     * URL configured nothing is downloaded and the bundled backgrounds are used.
     */
    private void loadBackgroundImage() {
        // A null URL means readBannerStyle failed at or before that key.
        if (backgroundImageUrl != null) {
            LogUtils.i(LOG_TAG, "download banner background bitmap: " + backgroundImageUrl);

            // Asynchronous: views built before the callback runs use a bundled background, and a
            // failed download just leaves backgroundBitmap null.
            MaterialLoader.loadImage(APCore.getContext(), backgroundImageUrl, new MaterialLoader.BitmapCallback() {

                @Override
                public void onError() {
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    // Replaces the random bundled choice for every view built from now on.
                    backgroundBitmap = bitmap;
                }
            });
        }
    }

    /**
     * Reads three keys in a fixed order; a missing key returns null and toString throws, so every
     * key after it stays null too. For example, with no title colour key, the title and
     * description use white and no background is downloaded.
     */
    private void readBannerStyle() {
        AdConfig.load(APCore.getContext());
        // Assumes the mediation map for this slot is not null; a null map throws inside the try
        // and leaves all three fields null.
        Map<String, Object> adControl = AdConfig.getMediation(getSlotID());
        try {
            titleColor = adControl.get("native_banner_title_color").toString();
            descriptionColor = adControl.get("native_banner_description_color").toString();
            backgroundImageUrl = adControl.get("native_banner_background_image").toString();
        } catch (Exception e) {
            // keep whatever was read before the failure
        }
    }

    /**
     * Wraps the caller's listener, which may be null, so the banner can add its own behaviour
     * after forwarding each event.
     */
    private void setListener(final APBannerADListener adListener) {
        // Set on the ListenerDispatcher that the constructor handed to the base class.
        this.listener.bannerListener = new APBannerADListener() {

            @Override
            public void success(APBaseAD ad, String source) {
                // The caller always hears about the success before any view swap happens.
                if (adListener != null) {
                    adListener.success(ad, source);
                }

                // The flag is cleared before showing, so only the first success after a request
                // for an immediate show calls showChosenAd. Later successes wait for the refresh
                // timer.
                if (immediatelyShowAfterLoad) {
                    LogUtils.i(LOG_TAG, "banner load success, and immediatelyShowAfterLoad is true, so show the chosen one immediately.");
                    immediatelyShowAfterLoad = false;
                    showChosenAd();
                }
            }

            @Override
            public void click(APBaseAD ad, String source) {
                if (adListener != null) {
                    adListener.click(ad, source);
                }
            }

            // Forwarded to the caller first, then reloadDelayed schedules a fresh attempt with the
            // current refresh interval.
            @Override
            public void fail(APBaseAD ad, String sdkType, String reason) {
                if (adListener != null) {
                    adListener.fail(ad, sdkType, reason);
                }

                reloadDelayed();
            }
        };
    }

    /**
     * Re-reads the refresh interval before the base class schedules the retry, so a changed config
     * takes effect on the next reload and on the next startReloadTimer.
     */
    @Override
    public final void reloadDelayed() {
        AdConfig.load(APCore.getContext());
        refreshIntervalSeconds = AdConfig.getBannerRefreshInterval();
        super.reloadDelayed();
    }

    /**
     * Only VISIBLE children count as the current ad; children that are invisible or gone stay in
     * the container.
     */
    private void removeVisibleAdViews() {
        // Collected first and removed afterwards, because removing by index inside the loop shifts
        // later children down. For example, with two visible children, removing index 0 moves the
        // second to index 0, the loop then stops at 1 and the second would be skipped.
        List<View> viewsToRemove = new ArrayList<View>();
        if (adContainer.getChildCount() > 0) {
            for (int i = 0; i < adContainer.getChildCount(); i++) {
                View childView = adContainer.getChildAt(i);
                if (childView.getVisibility() == View.VISIBLE) {
                    viewsToRemove.add(childView);
                }
            }
        }

        for (View view : viewsToRemove) {
            adContainer.removeView(view);
        }
    }

    /**
     * Runs from the first load success, from each refresh message and from retries after resume or
     * show, always on the refreshHandler thread or the thread that calls it.
     */
    void showChosenAd() {
        LogUtils.i(LOG_TAG, "show chosen banner ad.");

        // All three conditions must hold; otherwise the request is only recorded in showDeferred
        // and no timer is restarted, so rotation stops until resume or onShowInternal calls
        // refreshNow.
        if (bannerContainer != null && bannerContainer.getVisibility() == View.VISIBLE && !activityPaused) {
            showDeferred = false;
            // With nothing loaded, no timer is set here; the next show happens when a load
            // succeeds, because immediatelyShowAfterLoad is raised.
            if (loadedAds.size() == 0) {
                LogUtils.i(LOG_TAG, "loaded ad list is empty, show banner ad failed, reload immediately.");
                reloadNow();
                immediatelyShowAfterLoad = true;
            } else {
                // The old view leaves the container before the old ad is destroyed, so a destroyed
                // ad is never left on screen.
                removeVisibleAdViews();
                // The previous ad is destroyed once its view has left the container, so
                // shownAd holds only the ad currently on screen.
                if (shownAd != null) {
                    destroyChosenAd(shownAd);
                }
                immediatelyShowAfterLoad = false;
                // Assumes the list is not empty, which the size check above ensures; the chosen
                // entry becomes shownAd before its view is built.
                ADPlatform chosenAd = getChosenAd();
                LogUtils.i(LOG_TAG, "chosen banner ad is: " + chosenAd.name);
                shownAd = chosenAd;
                View adView = null;
                // The impression is reported for the chosen ad even if no view is built for it
                // below.
                reportEvent(chosenAd.name, chosenAd.params.slotId, APBaseAD.ADEvent.AD_EVENT_IMPRESSION);
                // Each case casts ad to the type its load path stored: an AdBanner for tick, an
                // APIAPNative for appicplay and a TickAPNative for tick_native.
                switch (chosenAd.name) {
                    case "tick":
                        AdBanner adBanner = (AdBanner) chosenAd.ad;
                        adView = adBanner.getView();
                        break;
                    case "appicplay":
                        APIAPNative apiAPNative = (APIAPNative) chosenAd.ad;
                        apiAPNative.onShow();
                        // A video ad draws its own view sized to the container width; a static one
                        // is put into the shared banner layout and then bound to the container.
                        if (apiAPNative.getApiAd().isVideo()) {
                            adView = apiAPNative.getView(adContainer, adContainer.getWidth());
                        } else {
                            // Built before bindView so the bound view already holds the title,
                            // text, icon and background.
                            adView = buildAppicNativeView(apiAPNative);
                            apiAPNative.getApiAd().bindView(adContainer, adView);
                        }
                        break;
                    case "tick_native":
                        // The root of the inflated layout is cast to ViewGroup so the video widget
                        // can be attached inside it.
                        TickAPNative tickAPNative = (TickAPNative) chosenAd.ad;
                        adView = buildTickNativeView(tickAPNative);
                        tickAPNative.attachVideoWidget((ViewGroup) adView);
                        tickAPNative.onShow();
                        break;
                    default:
                        break;
                }
                // Each view fills adContainer, which loadBanner fixed at 300x50 dp.
                if (adView != null) {
                    adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    LogUtils.i(LOG_TAG, "chosen ad's banner view is null, what happend.");
                }
                // Handed to removeLoadedAd whether or not a view was added, so the same entry is
                // not chosen again; it stays reachable through shownAd for destroy.
                removeLoadedAd(shownAd);
                // Each successful swap queues the next refresh, so ads keep rotating every
                // refreshIntervalSeconds while the container stays visible and the activity
                // active.
                startReloadTimer();
            }
        } else {
            LogUtils.i(LOG_TAG, "banner container maybe hided or activity maybe paused, do not show banenr ad now.");
            showDeferred = true;
        }

    }

    /**
     * Inflates the same banner layout that buildTickNativeView uses, looked up by resource name,
     * and fills it from the native ad's title, text, icon and the shared background.
     */
    private View buildAppicNativeView(APIAPNative appicAPNative) {
        // Inflated with no parent, so the caller must add it to a container; showChosenAd adds it
        // to adContainer.
        View rootView = LayoutInflater.from(APCore.getContext()).inflate(IdentifierGetter.getLayoutIdentifier(APCore.getContext(), "appicplay_api_banner_layout"), null);

        ImageView iconView = (ImageView) rootView.findViewById(IdentifierGetter.getIDIdentifier(APCore.getContext(), "appicplay_api_banner_layout_iconView"));
        TextView titleView = (TextView) rootView.findViewById(IdentifierGetter.getIDIdentifier(APCore.getContext(), "appicplay_api_banner_layout_titleView"));
        TextView descView = (TextView) rootView.findViewById(IdentifierGetter.getIDIdentifier(APCore.getContext(), "appicplay_api_banner_layout_descView"));

        titleView.setTextColor(getTitleColor());
        descView.setTextColor(getDescriptionColor());

        // Uses the safe getters for title and text rather than reading the ad's raw fields.
        titleView.setText(appicAPNative.getSafeTitle());
        descView.setText(appicAPNative.getSafeDesc());

        // Without an icon the icon view is GONE, so the title and text take its space instead of
        // leaving a blank square.
        if (appicAPNative.getApiAd().iconImage != null) {
            iconView.setImageBitmap(appicAPNative.getApiAd().iconImage);
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            iconView.setVisibility(View.GONE);
        }

        // May be null when no download finished and the bundled resource could not be decoded; the
        // layout then keeps its own background.
        Bitmap bitmap = getBackgroundBitmap();
        if (bitmap != null) {
            try {
                // setBackground exists only from API 16 (Jelly Bean) on; older devices take the
                // deprecated call, and any exception leaves the default background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.setBackground(new BitmapDrawable(APCore.getContext().getResources(), bitmap));
                } else {
                    rootView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            } catch (Exception e) {
                // skip
            }
        }

        return rootView;
    }

    /**
     * Same layout and filling as buildAppicNativeView, except the icon is the first bitmap the
     * tick native ad loaded.
     */
    private View buildTickNativeView(TickAPNative tickAPNative) {
        View rootView = LayoutInflater.from(APCore.getContext()).inflate(IdentifierGetter.getLayoutIdentifier(APCore.getContext(), "appicplay_api_banner_layout"), null);

        ImageView iconView = (ImageView) rootView.findViewById(IdentifierGetter.getIDIdentifier(APCore.getContext(), "appicplay_api_banner_layout_iconView"));
        TextView titleView = (TextView) rootView.findViewById(IdentifierGetter.getIDIdentifier(APCore.getContext(), "appicplay_api_banner_layout_titleView"));
        TextView descView = (TextView) rootView.findViewById(IdentifierGetter.getIDIdentifier(APCore.getContext(), "appicplay_api_banner_layout_descView"));

        titleView.setTextColor(getTitleColor());
        descView.setTextColor(getDescriptionColor());

        titleView.setText(tickAPNative.getSafeTitle());
        descView.setText(tickAPNative.getSafeDesc());

        // A null or empty bitmap list hides the icon view.
        if (tickAPNative.bitmaps != null && tickAPNative.bitmaps.size() > 0) {
            iconView.setImageBitmap(tickAPNative.bitmaps.get(0));
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            iconView.setVisibility(View.GONE);
        }

        Bitmap bitmap = getBackgroundBitmap();
        if (bitmap != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.setBackground(new BitmapDrawable(APCore.getContext().getResources(), bitmap));
                } else {
                    rootView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            } catch (Exception e) {
                // skip
            }
        }

        return rootView;
    }

    // configured background if downloaded, else a random bundled one (decoded once and cached)
    private Bitmap getBackgroundBitmap() {
        // Returns the downloaded background whenever one exists; otherwise it returns a random
        // bundled one, so consecutive views may differ.
        Bitmap bitmap = null;
        if (backgroundBitmap != null) {
            bitmap = backgroundBitmap;
        } else {
            // nextInt(5) gives 0 to 4, one index per entry in bannerImageNames.
            int randomIndex = random.nextInt(bannerImageNames.length);
            String imageName = bannerImageNames[randomIndex];
            // containsKey is used rather than a null check, so a name whose decode returned null
            // is also not decoded again and keeps returning null.
            if (backgroundCache.containsKey(imageName)) {
                bitmap = backgroundCache.get(imageName);
            } else {
                // Looked up by name in the app's own package, so the drawables must ship with the
                // host app under these names.
                int resId = APCore.getContext().getResources().getIdentifier(imageName, "drawable", APCore.getContext().getPackageName());
                bitmap = BitmapFactory.decodeResource(APCore.getContext().getResources(), resId);
                // Stored even when null, which is why containsKey above and not get decides
                // whether to decode.
                backgroundCache.put(imageName, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * The configured value gets a '#' prepended; for example "FF0000" becomes "#FF0000", which is
     * red. A null, empty or unparseable value gives white.
     */
    private int getDescriptionColor() {
        int color = Color.WHITE;
        if (descriptionColor != null && !descriptionColor.equals("")) {
            try {
                // parseColor throws IllegalArgumentException for a malformed string, which the
                // catch turns into white.
                color = Color.parseColor("#" + descriptionColor);
            } catch (Exception e) {
                color = Color.WHITE;
            }
        }
        return color;
    }

    /**
     * Same rules as getDescriptionColor, applied to titleColor; for example "00FF00" becomes green
     * and "xyz" falls back to white.
     */
    private int getTitleColor() {
        int color = Color.WHITE;
        if (titleColor != null && !titleColor.equals("")) {
            try {
                color = Color.parseColor("#" + titleColor);
            } catch (Exception e) {
                color = Color.WHITE;
            }
        }
        return color;
    }

    /**
     * Removing any pending refresh first keeps at most one MSG_REFRESH queued, so a refreshNow
     * followed by a swap cannot leave two timers running.
     */
    private void startReloadTimer() {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(MSG_REFRESH);
            // The seconds are turned into milliseconds; for example an interval of 30 becomes
            // 30000 ms, and an interval of 0 sends the refresh as soon as the queue runs.
            refreshHandler.sendEmptyMessageDelayed(MSG_REFRESH, refreshIntervalSeconds * 1000);
        }
    }

    @Override
    public final List<String> getPlatformNames() {
        // The only platforms this banner loads. onPlatformRequested and showChosenAd branch on
        // exactly these names.
        return Arrays.asList(new String[]{"appicplay", "tick", "tick_native"});
    }

    @Override
    public final void onLoadInternal() {
    }

    /**
     * Entry point after construction; it installs the inner container and starts loading, and
     * accepts only one container per banner.
     */
    public void loadBanner(ViewGroup bannerContainer) {
        if (bannerContainer == null) {
            Log.e(LOG_TAG, "bannerContainer must not be null.");
            return;
        }
        // bannerContainer is set only below and never cleared, so every later call logs this error
        // and returns.
        if (this.bannerContainer != null) {
            Log.e(LOG_TAG, "banner is loading.");
            return;
        }
        this.bannerContainer = bannerContainer;
        // Inflated with no parent and added below with an explicit size, so the layout's own root
        // size is not used.
        adContainer = (ViewGroup) LayoutInflater.from(APCore.getContext()).inflate(IdentifierGetter.getLayoutIdentifier(APCore.getContext(), "appicplay_banner_container"), null);
        this.bannerContainer.removeAllViews();
        // Any views already in the host container are removed first, then the inner container is
        // added at 300x50 dp converted to pixels for this screen.
        this.bannerContainer.addView(adContainer, ViewUtils.dpToPx(APCore.getContext(), 300.0F), ViewUtils.dpToPx(APCore.getContext(), 50.0F));

        // Loading starts before the request is reported, so the report follows a request that is
        // already running.
        startLoad();

        reportSlotEvent(APBaseAD.ADEventForSlot.AD_EVENT_REQUEST);
    }

    /**
     * The base class's handling runs first, then a load starts for the named platform; names not
     * handled here are reported as failed at once.
     */
    @Override
    public final void onPlatformRequested(final String platform, final APBaseAD.ADParams params) {
        super.onPlatformRequested(platform, params);
        switch (platform) {
            case "appicplay":
                loadAppicPlayAd(params);
                break;
            case "tick":
                // The weight and the request id in effect now are captured, so callbacks that
                // arrive after a newer request still report the request they belong to.
                final int index = params.weight;
                final String currentRequestId = requestId;
                getConfigManager();
                // Chooses between the express and the non-express form of the tick banner for this
                // slot, passed on as the "express" field.
                boolean isExpress = AdConfig.isToutiaoTickExpress(getSlotID());
                JSONObject jSONObject = new JSONObject();
                // A JSONException is only logged; the object is still sent with whatever fields
                // were put before it.
                try {
                    jSONObject.put("ad_group_id", getSlotID());
                    jSONObject.put("slot_id", params.slotId);
                    jSONObject.put("width", 300);
                    jSONObject.put("height", 50);
                    jSONObject.put("express", isExpress);
                    jSONObject.put("is_mobile_network_directly_download", APAD.isMobileNetworkDirectlyDownload());
                } catch (JSONException e) {
                    LogUtils.i(LOG_TAG, e.getMessage());
                }
                // Each callback below builds a new ADPlatform holding this same adBanner, which
                // showChosenAd later casts back to AdBanner.
                final AdBanner adBanner = AdManager.getInstance().getAdBanner(platform);
                adBanner.create(APCore.getContext(), jSONObject.toString(), new AdListener() {

                    @Override
                    public void onCallback(int eventType, String message) {
                        // 10000: loaded, 10002: failed, 10005: clicked
                        switch (eventType) {
                            case 10000:
                                onPlatformSuccess(new ADPlatform(index, platform, adBanner, currentRequestId, params));
                                break;
                            case 10002:
                                onPlatformFailed(new ADPlatform(index, platform, adBanner, currentRequestId, params), message != null ? message : "no fill.");
                                break;
                            case 10005:
                                onPlatformClick(new ADPlatform(index, platform, adBanner, currentRequestId, params));
                                break;
                            default:
                                break;
                        }
                    }

                });
                // Loading starts only after create has set up the listener, so no result is
                // missed.
                adBanner.loadAd(null);
                break;
            case "tick_native":
                loadTickNativeAd(params);
                break;
            default:
                // Weight 0 and a null ad mark an unknown platform name; no load is attempted.
                onPlatformFailed(new ADPlatform(0, platform, null, requestId, params), "no avaliable ad platform.");
                break;
        }
    }

    /**
     * Loads an icon-style native ad at 300x50 and reports its result under the name "appicplay".
     */
    private void loadAppicPlayAd(final APBaseAD.ADParams params) {
        final int index = params.weight;
        final String currentRequestId = requestId;
        // Only load, failure, click and close are acted on; the other callbacks are empty.
        final APIAPNative appicPlayAPNative = new APIAPNative(ADType.AD_TYPE_BANNER, params, params.slotId, APBanner.this.getSlotID(), currentRequestId, new APNativeFitListener() {
            @Override
            public void onAdRequested() {
                // skip
            }

            @Override
            public void onAdLoaded(APNativeBase nativeAd) {
                // A video result is reported as "no fill." and dropped here, so only non-video
                // appicplay ads reach loadedAds from this path.
                boolean isVideo = nativeAd.isVideoAd();
                if (isVideo) {
                    onPlatformFailed(new ADPlatform(index, "appicplay", null, currentRequestId, params), "no fill.");
                } else {
                    onPlatformSuccess(new ADPlatform(index, "appicplay", nativeAd, currentRequestId, params));
                }
            }

            @Override
            public void onAdFailed(APNativeBase nativeAd, String reason) {
                onPlatformFailed(new ADPlatform(index, "appicplay", null, currentRequestId, params), reason);
            }

            @Override
            public void onDeeplinkConfirmed(APNativeBase nativeAd) {
                // skip
            }

            @Override
            public void onAdPresented() {
                // skip
            }

            @Override
            public void onAdDismissed() {
                // skip
            }

            @Override
            public void onAdClosed(APNativeBase nativeAd) {
                // Closing the ad notifies the banner's close event through the base class.
                APBanner.this.notifyClose();
            }

            @Override
            public void onAdClicked(APNativeBase nativeAd) {
                // Click reports carry a null ad, so they identify the platform, weight and request
                // but not the ad object.
                onPlatformClick(new ADPlatform(index, "appicplay", null, currentRequestId, params));
            }

            @Override
            public void onGotoDownload(APNativeBase nativeAd) {
                // skip
            }

            @Override
            public void onAdEventFailed(APNativeBase nativeAd, String reason) {
                // skip
            }

            @Override
            public void onAdDownloadFinished(APNativeBase nativeAd) {
                // skip
            }

            @Override
            public void onAdVideoCompleted(APNativeBase nativeAd) {
                // skip
            }

            @Override
            public void onAdVideoPaused(APNativeBase nativeAd) {
                // skip
            }

            @Override
            public void onAdShakeTriggered(APNativeBase nativeAd) {
                // skip
            }

            @Override
            public void onVideoProgress(APNativeBase nativeAd, int position) {
                // skip
            }

            @Override
            public void onAdExposed(APNativeBase nativeAd) {
                // skip
            }

            @Override
            public void onAdCompleted() {
                // skip
            }

            @Override
            public void onLandingPresent() {
                // skip
            }

            @Override
            public void onLandingDismiss() {
                // skip
            }
        });
        // The size matches the 300x50 container that loadBanner creates.
        appicPlayAPNative.setSize(300, 50);
        APIAPNative.MaterialLoadStyle loadStyle = APIAPNative.MaterialLoadStyle.ICON;
        appicPlayAPNative.setLoadStyle(loadStyle);
        appicPlayAPNative.load();
    }

    /**
     * Loads an icon-style native tick ad at 300x50 and reports its result under the name
     * "tick_native".
     */
    private void loadTickNativeAd(final APBaseAD.ADParams params) {
        final int index = params.weight;
        final String currentRequestId = requestId;
        final TickAPNative tickAPNative = new TickAPNative(ADType.AD_TYPE_BANNER, params, params.slotId, APBanner.this.getSlotID(), new APNativeFitListener() {
            @Override
            public void onAdRequested() {
                // skip
            }

            @Override
            public void onAdLoaded(APNativeBase nativeAd) {
                // Unlike the appicplay path, every loaded ad counts as a success, video or not.
                onPlatformSuccess(new ADPlatform(index, "tick_native", nativeAd, currentRequestId, params));
            }

            @Override
            public void onAdFailed(APNativeBase nativeAd, String reason) {
                onPlatformFailed(new ADPlatform(index, "tick_native", null, currentRequestId, params), reason);
            }

            @Override
            public void onDeeplinkConfirmed(APNativeBase nativeAd) {
                // skip
            }

            @Override
            public void onAdPresented() {
                // skip
            }

            @Override
            public void onAdDismissed() {
                // skip
            }

            @Override
            public void onAdClosed(APNativeBase nativeAd) {
                APBanner.this.notifyClose();
            }

            @Override
            public void onAdClicked(APNativeBase nativeAd) {
                onPlatformClick(new ADPlatform(index, "tick_native", null, currentRequestId, params));
            }

            @Override
            public void onGotoDownload(APNativeBase nativeAd) {
                // skip
            }

            @Override
            public void onAdEventFailed(APNativeBase nativeAd, String reason) {
                // skip
            }

            @Override
            public void onAdDownloadFinished(APNativeBase nativeAd) {
                // skip
            }

            @Override
            public void onAdVideoCompleted(APNativeBase nativeAd) {
                // skip
            }

            @Override
            public void onAdVideoPaused(APNativeBase nativeAd) {
                // skip
            }

            @Override
            public void onAdShakeTriggered(APNativeBase nativeAd) {
                // skip
            }

            @Override
            public void onVideoProgress(APNativeBase nativeAd, int position) {
                // skip
            }

            @Override
            public void onAdExposed(APNativeBase nativeAd) {
                // skip
            }

            @Override
            public void onAdCompleted() {
                // skip
            }

            @Override
            public void onLandingPresent() {
                // skip
            }

            @Override
            public void onLandingDismiss() {
                // skip
            }
        });
        // Material type and size are set before load so the request uses them.
        TickAPNative.MaterialType loadStyle = TickAPNative.MaterialType.ICON;
        tickAPNative.materialType = loadStyle;
        tickAPNative.setSize(300, 50);
        tickAPNative.load();
    }

    /**
     * Kept under its name for code shrinkers, and simply forwards to showAd2.
     */
    @Keep
    public void show() {
        showAd2();
    }

    @Override
    public final void showAd2() {
        // A slot impression is reported on every call, even when the banner is not loaded or the
        // show is deferred.
        reportSlotEvent(APBaseAD.ADEventForSlot.AD_EVENT_IMPRESSION);
        onShowInternal();
    }

    /**
     * Makes the container visible; if a swap was deferred, it runs now through the refresh message
     * instead of waiting.
     */
    @Override
    public final void onShowInternal() {
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.VISIBLE);
            // A show that showChosenAd deferred is retried at once through the refresh message.
            if (showDeferred) {
                refreshNow();
            }
        }
    }

    /**
     * INVISIBLE keeps the banner's space in the layout, and because showChosenAd only shows into a
     * VISIBLE container, the next refresh is deferred until show is called.
     */
    public void hide() {
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears any pending timer and sends the refresh at once; if the swap succeeds, showChosenAd
     * starts a new timer.
     */
    private void refreshNow() {
        LogUtils.i(LOG_TAG, "bannerContainer is showed up or activity is resumed, and last banner ad show request was failed due to container is hide or activity is paused, send a refresh msg immediately.");
        if (refreshHandler != null) {
            refreshHandler.removeMessages(MSG_REFRESH);
            refreshHandler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    /**
     * Static, so it works only on the ADPlatform it is given; it is used both for the ad being
     * replaced and for every ad destroyed in destroy.
     */
    static void destroyChosenAd(ADPlatform platform) {

        // The name decides the cast: banner-view platforms hold an AdBanner and native ones an
        // APNativeBase, and names not listed are left untouched.
        switch (platform.name) {
            case "gdt":
            case "tick":
            case "tt":
            case "mintegral":
                AdBanner adBanner = (AdBanner) platform.ad;
                adBanner.destroyAd();
                break;
            case "tt_native":
            case "appicplay":
            case "inmobi_native":
            case "tick_native":
                APNativeBase apNativeBase = (APNativeBase) platform.ad;
                apNativeBase.onDestroy();
                break;
            // The vivo view is first taken out of any ViewGroup parent and only then destroyed.
            case "vivo":
                AdBanner vivoBanner = (AdBanner) platform.ad;
                View adView = vivoBanner.getView();
                if (adView != null) {
                    if (adView.getParent() != null) {
                        if (adView.getParent() instanceof ViewGroup) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                    }
                }
                vivoBanner.destroyAd();
                break;
            default:
                break;
        }
    }

    /**
     * Meant to be the last call on this banner.
     */
    @Override
    public void destroy() {
        // Base cleanup runs first, then every ad still loaded and the shown one are destroyed, and the bitmaps are
        // recycled last. A recycled bitmap throws when drawn, so views still using these must not
        // be drawn afterwards.
        super.destroy();
        // Undoes the registration made in the constructor, so later lifecycle events no longer
        // reach this banner.
        hostActivity.getApplication().unregisterActivityLifecycleCallbacks(hostLifecycle);
        if (refreshHandler != null) {
            refreshHandler.removeMessages(MSG_REFRESH);
        }
        // Ads loaded but never shown are destroyed as well as the one on screen, which
        // removeLoadedAd already took out of this list.
        for (ADPlatform platform : loadedAds) {
            destroyChosenAd(platform);
        }
        if (shownAd != null) {
            destroyChosenAd(shownAd);
            shownAd = null;
        }
        try {
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
        } catch (Exception e) {
            // skip
        }
        try {
            for (Bitmap item : backgroundCache.values()) {
                if (item != null && !item.isRecycled()) {
                    item.recycle();
                }
            }
            backgroundCache.clear();
        } catch (Exception e) {
            // skip
        }
    }
}
