/*
 * Drives one native ad slot. load starts the base class's loading, and the base class calls
 * onPlatformLoadStarted with a platform name; that builds an appicplay or tick_native loader. The
 * loader's callbacks send success, failure and clicks back through the base class's onPlatform
 * methods, while landing and leave-app events go straight to the app's APAdNativeListener. Once
 * the base class has chosen an ad, showing and the public accessors read it as an APNativeBase
 * through getNativeBase. A deeplink tip may be set at any time; it is kept in a field and pushed
 * to the chosen ad again at show.
 */
package com.ap.android.trunk.sdk.ad.nativ;

import android.support.annotation.Keep;
import android.view.ViewGroup;

import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.listener.APAdNativeListener;
import com.ap.android.trunk.sdk.ad.nativ.fit.APIAPNative;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeFitListener;
import com.ap.android.trunk.sdk.ad.nativ.fit.TickAPNative;
import com.ap.android.trunk.sdk.ad.utils.AdConfig;
import com.ap.android.trunk.sdk.core.others.APAdError;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Native ad that loads through the platforms named by getPlatformNames and reports to nativeListener.
 * Most accessors on the chosen ad return null when no ad is chosen or reading it throws.
 * getAPAdActionText returns a fixed default text instead.
 */
public class APAdNative extends APBaseAD {
    private static final String TAG = "APAdNative";
    /**
     * Receives load, click, landing and leave-app events. It is called without a null check, so a
     * null listener passed to the constructor throws on the first such event.
     */
    APAdNativeListener nativeListener;
    /**
     * Holds the last non-empty tip given to setDeeplinkTipWithTitle and stays null until one is
     * set; onShowInternal pushes whatever it holds to the chosen ad.
     */
    private String	deeplinkTip;
    /**
     * Reset to false each time a tick_native load starts, so that the loader's onAdRequested calls
     * showAd2 at most once per load; all tick_native loaders of this instance share this one flag.
     */
    boolean fallbackDone;
    @Keep
    public APAdNative(String slotId, APAdNativeListener nativeListener){
        // The base class receives the slot id, the type string "native", two fixed string keys and
        // null as the last argument.
        super(slotId, "native",
        			"ad_retry_count", "ad_retry_interval",null);
        this.nativeListener = nativeListener;
    }

    @Keep
    public void load() {
        startLoad();
        reportSlotEvent(APBaseAD.ADEventForSlot.AD_EVENT_REQUEST);
    }

    @Keep
    public void setDeeplinkTipWithTitle(String deeplinkTip) {
        // Null or empty tips are ignored, so an earlier tip stays in place.
        if(isNonEmpty(deeplinkTip)) {
            this.deeplinkTip = deeplinkTip;
            // Any exception while reaching the chosen ad is swallowed here; the stored tip is
            // still applied later by onShowInternal.
            try {
                if(this.getChosenAd().ad != null) {
                    ((APNativeBase)this.getChosenAd().ad).setDeeplinkTips(deeplinkTip);
                }
            } catch (Exception e) {
            }
        }
    }

    private static boolean isNonEmpty(String txt) {
        try {
            // Example: null gives false, "" has length 0 and gives false, and "a" gives true.
            if(txt == null || txt.length() <= 0)
                return false;
        } catch(Exception e) {
            return false;
        }
        return true;
    }
    @Keep
    public boolean registerContainerView(ViewGroup containerView) {
        // Returns false for a null container, when no ad has been chosen, or when binding throws
        // (the exception is logged); it returns true only after a successful bind.
        if(containerView == null) return false;

        ADPlatform chosenAd = this.getChosenAd();
        if(chosenAd != null)
            try {
                this.getNativeBase().bindContainer(containerView);
            } catch (Exception e) {
                LogUtils.w(TAG,"",e);
                return false;
            }
        else
            return false;
        return true;
    }

    private boolean isVideoAd() {
    	// There is no try/catch here, so if the chosen ad is missing or is not an APNativeBase,
    	// the exception reaches the caller, including the app through getAPAdVideo.
    	APNativeBase base = this.getNativeBase();
    	return base.isVideoAd();
    }

    @Override
    public final List<String> getPlatformNames() {
        // These are the two names that onPlatformLoadStarted's switch handles; any other name
        // falls to its default branch.
        return Arrays.asList("appicplay", "tick_native");
    }

    @Override
    public final void onPlatformLoadStarted(final String platform, final ADParams adParams) {
        // Copied once, so that every callback created below tags its ADPlatform with the request
        // that started this load, even if requestId changes later.
        final String adRequestId = this.requestId;
        switch (platform) {
            case "appicplay": {
                final String slotId = adParams.slotId;
                final int weight = adParams.weight;
                LogUtils.v(TAG, "api native ad load: "+" slotID:"+slotId+",weight:"+weight);
                // Failures report code "51002" together with this loader's object. Clicks report
                // the base class's chosen ad rather than this loader. Every onAdRequested call
                // runs showAd2, with no once-only guard.
                APIAPNative iapNative = new APIAPNative(APBaseAD.ADType.AD_TYPE_NATIVE, adParams, adParams.slotId, getSlotID(), adRequestId, new APNativeFitListener() {
                    @Override
                    public void onAdLoaded(APNativeBase iapNativeBase) {
                        onPlatformSuccess(new ADPlatform(weight, "appicplay", iapNativeBase, adRequestId, adParams));
                    }

                    @Override
                    public void onAdFailed(APNativeBase iapNativeBase, String s) {
                        onPlatformFailed(new ADPlatform(weight, "appicplay", iapNativeBase, adRequestId, adParams), "51002");
                    }

                    @Override
                    public void onAdClosed(APNativeBase iapNativeBase) {

                    }

                    @Override
                    public void onAdClicked(APNativeBase iapNativeBase) {
                        onPlatformClick(APAdNative.this.getChosenAd());
                    }

                    @Override
                    public void onAdRequested() {
                        showAd2();
                    }

                    @Override
					public void onDeeplinkConfirmed(APNativeBase nativeBase) {
                    	// Leave-app, landing-present and landing-dismiss events bypass the base
                    	// class and go straight to nativeListener.
                    	nativeListener.onApAdNativeApplicationWillEnterBackground(APAdNative.this);
					}

					@Override
					public void onAdPresented() {

					}

					@Override
					public void onAdDismissed() {

					}

					@Override
					public void onGotoDownload(APNativeBase nativeBase) {

					}

					@Override
					public void onAdEventFailed(APNativeBase nativeBase, String message) {
						// The video callbacks only push an integer state to the
						// NativeVideoStateManager singleton; the app listener is not told of them.
						NativeVideoStateManager.getInstance().setState(0);
					}

					@Override
					public void onAdDownloadFinished(APNativeBase nativeBase) {
						NativeVideoStateManager.getInstance().setState(3);
						// Video-complete is reported at both platform and slot level, using the
						// chosen ad's name and slot id rather than this loader's params.
						reportEvent(getChosenAd().name, getChosenAd().params.slotId, APBaseAD.ADEvent.AD_EVENT_VIDEO_COMPLETE);
						reportSlotEvent(APBaseAD.ADEventForSlot.AD_EVENT_VIDEO_COMPLETE);
					}

					@Override
					public void onAdVideoCompleted(APNativeBase nativeBase) {
						NativeVideoStateManager.getInstance().setState(2);
					}

					@Override
					public void onAdVideoPaused(APNativeBase nativeBase) {
						NativeVideoStateManager.getInstance().setState(4);
					}

					@Override
					public void onAdShakeTriggered(APNativeBase nativeBase) {
						NativeVideoStateManager.getInstance().setState(2);
					}

					@Override
					public void onVideoProgress(APNativeBase nativeBase, int progress) {
					}

					@Override
					public void onAdExposed(APNativeBase nativeBase) {

					}

					@Override
					public void onAdCompleted() {

					}

					@Override
					public void onLandingPresent() {
						nativeListener.onApAdNativeDidPresentLanding(APAdNative.this);
					}

					@Override
					public void onLandingDismiss() {
						nativeListener.onApAdNativeDidDismissLanding(APAdNative.this);
					}
				});
                // The ICON load style is set before load is called.
                iapNative.setLoadStyle(APIAPNative.MaterialLoadStyle.ICON);
                iapNative.load();
                break;
            }
            case "tick_native": {
                final int weight = adParams.weight;
                // Reset before the loader is built, so the once-only guard in onAdRequested covers
                // this load.
                fallbackDone = false;
                TickAPNative apNative = new TickAPNative(
                		ADType.AD_TYPE_NATIVE, adParams, adParams.slotId, getSlotID(), new APNativeFitListener() {
                    @Override
                    public void onAdLoaded(APNativeBase apNativeBase) {
                        onPlatformSuccess(new ADPlatform(weight, "tick_native", apNativeBase, adRequestId, adParams));
                    }

                    @Override
                    public void onAdFailed(APNativeBase apNativeBase, String reason) {
                        // Unlike appicplay, a tick_native failure carries a null ad in its
                        // ADPlatform.
                        onPlatformFailed(new ADPlatform(weight, "tick_native", null, adRequestId, adParams), "51002");
                    }

                    @Override
                    public void onAdClosed(APNativeBase apNativeBase) {

                    }

                    @Override
                    public void onAdClicked(APNativeBase apNativeBase) {
                        onPlatformClick(APAdNative.this.getChosenAd());
                    }

                    @Override
                    public void onAdRequested() {
                        // Only the first request callback of this load triggers showAd2.
                        if(!fallbackDone){
                            showAd2();
                            fallbackDone = true;
                        }
                    }

                    @Override
					public void onDeeplinkConfirmed(APNativeBase nativeBase) {
                    	nativeListener.onApAdNativeApplicationWillEnterBackground(APAdNative.this);
					}

					@Override
					public void onAdPresented() {

					}

					@Override
					public void onAdDismissed() {

					}

					@Override
					public void onGotoDownload(APNativeBase nativeBase) {

					}

					@Override
					public void onAdEventFailed(APNativeBase nativeBase, String message) {
						NativeVideoStateManager.getInstance().setState(0);
					}

					@Override
					public void onAdDownloadFinished(APNativeBase nativeBase) {
						NativeVideoStateManager.getInstance().setState(3);
						reportEvent(getChosenAd().name, getChosenAd().params.slotId, APBaseAD.ADEvent.AD_EVENT_VIDEO_COMPLETE);
						reportSlotEvent(APBaseAD.ADEventForSlot.AD_EVENT_VIDEO_COMPLETE);
					}

					@Override
					public void onAdVideoCompleted(APNativeBase nativeBase) {
						NativeVideoStateManager.getInstance().setState(2);
					}

					@Override
					public void onAdVideoPaused(APNativeBase nativeBase) {
						NativeVideoStateManager.getInstance().setState(4);
					}

					@Override
					public void onAdShakeTriggered(APNativeBase nativeBase) {
						NativeVideoStateManager.getInstance().setState(2);
					}

					@Override
					public void onVideoProgress(APNativeBase nativeBase, int progress) {
					}

					@Override
					public void onAdExposed(APNativeBase nativeBase) {

					}

					@Override
					public void onAdCompleted() {

					}

					@Override
					public void onLandingPresent() {
						nativeListener.onApAdNativeDidPresentLanding(APAdNative.this);
					}

					@Override
					public void onLandingDismiss() {
						nativeListener.onApAdNativeDidDismissLanding(APAdNative.this);
					}
				});
                getConfigManager();
                // Width and height come from AdConfig for this slot id and are set before load is
                // called.
                int width = AdConfig.getToutiaoTickNativeWidth(getSlotID());
                getConfigManager();
                apNative.setSize(width, AdConfig.getToutiaoTickNativeHeight(getSlotID()));
                apNative.load();
                break;
            }
            default:
                // An unknown platform name fails at once with weight -1, no ad, the current
                // requestId and NO_PLATFORM_AVAILABLE.
                onPlatformFailed(new ADPlatform(-1, platform, null, requestId, adParams), NO_PLATFORM_AVAILABLE);
                break;
        }
    }

    /**
     * Loads appicplay the same way as the appicplay branch of onPlatformLoadStarted, taking the
     * params directly.
     */
    private void loadAppicplay(final ADParams platform) {
        final String slotId = platform.slotId;
        final int weight = platform.weight;
        final String adRequestId = this.requestId;
        LogUtils.v(TAG, "api native ad load: "+" slotID:"+slotId+",weight:"+weight);
        APIAPNative iapNative = new APIAPNative(APBaseAD.ADType.AD_TYPE_NATIVE, platform, platform.slotId, getSlotID(),
        		adRequestId,
        		new APNativeFitListener() {
					
					@Override
					public void onAdLoaded(APNativeBase iAPNative) {
						onPlatformSuccess(new ADPlatform(weight, "appicplay", iAPNative, adRequestId, platform));
					}
					
					@Override
					public void onAdFailed(APNativeBase iAPNative, String s) {
						onPlatformFailed(new ADPlatform(weight, "appicplay", iAPNative, adRequestId, platform), "51002");
					}
					
					@Override
					public void onAdClosed(APNativeBase iAPNative) {
						
					}
					
					@Override
					public void onAdClicked(APNativeBase iAPNative) {
						onPlatformClick(APAdNative.this.getChosenAd());
					}
					
					@Override
					public void onAdRequested() {
						showAd2();
					}

					@Override
					public void onDeeplinkConfirmed(APNativeBase nativeBase) {
                    	nativeListener.onApAdNativeApplicationWillEnterBackground(APAdNative.this);
					}

					@Override
					public void onAdPresented() {

					}

					@Override
					public void onAdDismissed() {

					}

					@Override
					public void onGotoDownload(APNativeBase nativeBase) {

					}

					@Override
					public void onAdEventFailed(APNativeBase nativeBase, String message) {
						NativeVideoStateManager.getInstance().setState(0);
					}

					@Override
					public void onAdDownloadFinished(APNativeBase nativeBase) {
						NativeVideoStateManager.getInstance().setState(3);
						reportEvent(getChosenAd().name, getChosenAd().params.slotId, APBaseAD.ADEvent.AD_EVENT_VIDEO_COMPLETE);
						reportSlotEvent(APBaseAD.ADEventForSlot.AD_EVENT_VIDEO_COMPLETE);
					}

					@Override
					public void onAdVideoCompleted(APNativeBase nativeBase) {
						NativeVideoStateManager.getInstance().setState(2);
					}

					@Override
					public void onAdVideoPaused(APNativeBase nativeBase) {
						NativeVideoStateManager.getInstance().setState(4);
					}

					@Override
					public void onAdShakeTriggered(APNativeBase nativeBase) {
						NativeVideoStateManager.getInstance().setState(2);
					}

					@Override
					public void onVideoProgress(APNativeBase nativeBase, int progress) {
					}

					@Override
					public void onAdExposed(APNativeBase nativeBase) {

					}

					@Override
					public void onAdCompleted() {

					}

					@Override
					public void onLandingPresent() {
						nativeListener.onApAdNativeDidPresentLanding(APAdNative.this);
					}

					@Override
					public void onLandingDismiss() {
						nativeListener.onApAdNativeDidDismissLanding(APAdNative.this);
					}
				});
        iapNative.setLoadStyle(APIAPNative.MaterialLoadStyle.ICON);
        iapNative.load();
    }
    
    /**
     * Loads tick_native the same way as the tick_native branch of onPlatformLoadStarted, including
     * the fallbackDone reset and the AdConfig sizing.
     */
    private void loadTickNative(final ADParams platform) {
        final int weight = platform.weight;
        final String adRequestId = this.requestId;
        fallbackDone = false;
		TickAPNative apNative = new TickAPNative(
				ADType.AD_TYPE_NATIVE, platform, platform.slotId, getSlotID(), new APNativeFitListener() {
    			@Override
    			public void onAdLoaded(APNativeBase apNativeBase) {
    				onPlatformSuccess(new ADPlatform(weight, "tick_native", apNativeBase, adRequestId, platform));
    			}

    			@Override
    			public void onAdFailed(APNativeBase apNativeBase, String s) {
    				onPlatformFailed(new ADPlatform(weight, "tick_native", null, adRequestId, platform), "51002");
    			}

    			@Override
    			public void onAdClosed(APNativeBase apNativeBase) {

    			}

    			@Override
    			public void onAdClicked(APNativeBase apNativeBase) {
    				onPlatformClick(APAdNative.this.getChosenAd());
    			}

    			@Override
    			public void onAdRequested() {
    				if(!fallbackDone){
    					showAd2();
    					fallbackDone = true;
    				}
    			}

    			@Override
    			public void onDeeplinkConfirmed(APNativeBase nativeBase) {
                	nativeListener.onApAdNativeApplicationWillEnterBackground(APAdNative.this);
    			}

    			@Override
    			public void onAdPresented() {

    			}

    			@Override
    			public void onAdDismissed() {

    			}

    			@Override
    			public void onGotoDownload(APNativeBase nativeBase) {

    			}

    			@Override
    			public void onAdEventFailed(APNativeBase nativeBase, String message) {
    				NativeVideoStateManager.getInstance().setState(0);
    			}

    			@Override
    			public void onAdDownloadFinished(APNativeBase nativeBase) {
    				NativeVideoStateManager.getInstance().setState(3);
    				reportEvent(getChosenAd().name, getChosenAd().params.slotId, APBaseAD.ADEvent.AD_EVENT_VIDEO_COMPLETE);
    				reportSlotEvent(APBaseAD.ADEventForSlot.AD_EVENT_VIDEO_COMPLETE);
    			}

    			@Override
    			public void onAdVideoCompleted(APNativeBase nativeBase) {
    				NativeVideoStateManager.getInstance().setState(2);
    			}

    			@Override
    			public void onAdVideoPaused(APNativeBase nativeBase) {
    				NativeVideoStateManager.getInstance().setState(4);
    			}

    			@Override
    			public void onAdShakeTriggered(APNativeBase nativeBase) {
    				NativeVideoStateManager.getInstance().setState(2);
    			}

    			@Override
    			public void onVideoProgress(APNativeBase nativeBase, int progress) {
    			}

    			@Override
    			public void onAdExposed(APNativeBase nativeBase) {

    			}

    			@Override
    			public void onAdCompleted() {

    			}

    			@Override
    			public void onLandingPresent() {
    				nativeListener.onApAdNativeDidPresentLanding(APAdNative.this);
    			}

    			@Override
    			public void onLandingDismiss() {
    				nativeListener.onApAdNativeDidDismissLanding(APAdNative.this);
    			}
    		});
        getConfigManager();
        int width = AdConfig.getToutiaoTickNativeWidth(getSlotID());
        getConfigManager();
        apNative.setSize(width, AdConfig.getToutiaoTickNativeHeight(getSlotID()));
        apNative.load();
    }
    @Override
    public final void onLoadInternal() {

    }

    @Override
    public final void onLoadSuccessFallback() {
        // The base class runs first, and then the app listener is told of the loaded ad.
        super.onLoadSuccessFallback();
        nativeListener.onApAdNativeDidLoadSuccess(APAdNative.this);
    }

    @Override
    public final void onLoadFailed(int code, String message) {
        // The base class handles the failure first. nativeListener then gets the code and message
        // wrapped in an APAdError.
        super.onLoadFailed(code, message);
        nativeListener.onApAdNativeDidLoadFail(APAdNative.this, new APAdError(code, message));
    }

    @Override
    public final void onClickFallback() {
        // The base class runs first, then nativeListener is told of the click.
        super.onClickFallback();
        nativeListener.onApAdNativeDidClick(APAdNative.this);
    }

    @Override
    public final void onShowInternal() {
        // The impression is always reported, and video-start events are added only for video ads.
        // The stored deeplink tip, which is null if none was set, is pushed again before onShow,
        // so a tip set before the ad was chosen still applies. Nothing here checks for null or
        // type, so a missing chosen ad, or one that is not an APNativeBase, throws here.
        reportEvent(getChosenAd().name, getChosenAd().params.slotId, APBaseAD.ADEvent.AD_EVENT_IMPRESSION);
        if(this.getNativeBase().isVideoAd()) {
            reportEvent(getChosenAd().name, getChosenAd().params.slotId, APBaseAD.ADEvent.AD_EVENT_VIDEO_START);
            reportSlotEvent(APBaseAD.ADEventForSlot.AD_EVENT_VIDEO_START);
        }
        ((APNativeBase)this.getChosenAd().ad).setDeeplinkTips(deeplinkTip);
        ((APNativeBase)this.getChosenAd().ad).onShow();
    }

    private APNativeBase getNativeBase() {
        // A plain cast of the chosen ad; callers that catch Exception turn a missing or wrong-type
        // ad into their fallback value.
        return (APNativeBase)this.getChosenAd().ad;
    }

    @Keep
    public String  getAPAdTitle() {
        try {
            return getNativeBase().getSafeTitle();
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        return null;
    }

    @Keep
    public String  getAPAdDescription() {
        try {
            return getNativeBase().getSafeDesc();
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        return null;
    }
    
    @Keep
    public String getAPAdIconUrl() {
        try {
            return getNativeBase().getSafeIconUrl();
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        return null;
    }
    
    @Keep
    public String getAPAdScreenshotUrl() {
        try {
            return getNativeBase().getSafeImageUrl();
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        return null;
    }
    
    @Keep
    public APAdNativeVideoView getAPAdVideo() {
    	// Each call builds a new view over the chosen ad using the APCore context. A non-video ad
    	// gives null, and a missing ad throws from isVideoAd.
    	if(isVideoAd()) {
    		return new APAdNativeVideoView(APCore.getContext(), this.getNativeBase());
    	}else
    		return null;
    }

    @Keep
    public String  getAPAdActionText() {
        try {
            return getNativeBase().getSafeActionText();
        } catch (Exception e) {
            LogUtils.w(TAG, "getAPAdActionText:",e);
        }
        return "查看详情";
    }
}
