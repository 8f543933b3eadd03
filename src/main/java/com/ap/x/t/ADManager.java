/*
 * Static facade that turns an ADConfig into an AdRequest and hands it to the slot's AdLoader with
 * a format-specific callback. On success, the callback attaches the SDK's own listeners to the
 * loaded core object before wrapping it and calling the caller's onLoaded. So shows, clicks, deep
 * links and video events raised after that point reach the caller's listener. Each load stores the
 * Context's application context in AppContextHolder first. Every loader error string arrives
 * through deliver and is passed straight to the listener's onError.
 */
package com.ap.x.t;

import android.content.Context;
import android.support.annotation.Keep;

import com.ap.x.t.ipc.AdLoader;
import com.ap.x.t.ipc.AdRequest;
import com.ap.x.t.ipc.FullScreenVideoCore;
import com.ap.x.t.ipc.InterstitialCore;
import com.ap.x.t.ipc.NativeAdCore;
import com.ap.x.t.ipc.RewardVideoAd;
import com.ap.x.t.ipc.RewardVideoCore;
import com.ap.x.t.ipc.SplashCore;
import com.ap.x.t.ipc.VideoFeedCore;
import com.ap.x.t.ipc.core.ServiceRegistry;
import com.ap.x.t.others.AppContextHolder;
import com.ap.x.t.wrapper.AdActionListener;
import com.ap.x.t.wrapper.BannerAD;
import com.ap.x.t.wrapper.FullScreenVideoAD;
import com.ap.x.t.wrapper.InterstitialAD;
import com.ap.x.t.wrapper.NativeAD;
import com.ap.x.t.wrapper.RewardVideoAD;
import com.ap.x.t.wrapper.SplashAD;
import com.ap.x.t.wrapper.VideoFeedAD;

import java.util.List;

/**
 * 对外的广告入口. 每个 load 方法把 ADConfig 变成一个请求交给广告位的 AdLoader, 把加载到的广告包成
 * wrapper 交给监听器 (onLoaded), 失败时 onError. 它在第一次 load 时从传入的 Context 启动:
 * 网络的各部分都用这个应用 Context. 尺寸不对时 AdLoader 抛出 IllegalArgumentException.
 */
@Keep
public final class ADManager {

    /**
     * Only its numeric value leaves this class, copied into AdRequest.orientation.
     * loadFullScreenVideoAD always uses VERTICAL.
     */
    public enum VideoADOrientation {
        VERTICAL(1), HORIZONTAL(2);

        /**
         * The video page's orientation extra (Configuration's portrait 1, landscape 2).
         */
        final int value;

        VideoADOrientation(int value) {
            this.value = value;
        }
    }

    /**
     * The deep link or landing page a click opened.
     */
    public interface LandingListener {
        void onDeeplinkOpened();

        void onWebViewOpened();
    }

    public interface SplashListener extends LandingListener {
        void onError(String error);

        void onTimeout();

        void onLoaded(SplashAD splashAD);

        void onClicked();

        void onShowed();

        void onSkiped();

        void onShowedTimeOver();

        void onCountDown(int seconds);

        void onDeeplinkOpened();

        void onWebViewOpened();
    }

    public interface BannerListener {
        void onError(String error);

        void onLoaded(BannerAD bannerAD);

        void onClicked();
    }

    public interface InterstitialListener extends LandingListener {
        void onError(String error);

        void onLoaded(InterstitialAD interstitialAD);

        void onClicked();

        void onShowed();

        void onDismiss();

        void onDeeplinkOpened();

        void onWebViewOpened();
    }

    public interface NativeListener extends LandingListener {
        void onError(String error);

        void onLoaded(NativeAD nativeAD);

        void onClicked();

        void onShowed();

        void onDeeplinkOpened();

        void onWebViewOpened();
    }

    public interface NativeVideoListener {
        void onVideoLoad(NativeAD nativeAD);

        void onVideoError(NativeAD nativeAD, int errorCode);

        void onVideoAdStartPlay(NativeAD nativeAD);

        void onVideoAdPaused(NativeAD nativeAD);

        void onVideoAdContinuePlay(NativeAD nativeAD);

        void onProgressUpdate(NativeAD nativeAD, long current, long duration);

        void onVideoAdComplete(NativeAD nativeAD);
    }

    public interface VideoFeedListener {
        void onLoaded(VideoFeedAD videoFeedAD);

        void onError(String error);

        void onClicked();

        void onShowed();
    }

    /** The events the reward and full-screen video listeners share. */
    public interface VideoListener extends LandingListener {
        void onError(String error);

        void onClicked();

        void onShowed();

        void onSkipped();

        void onCompleted();

        void onClosed();

        void onDeeplinkOpened();

        void onWebViewOpened();

        void onWebViewClosed();
    }

    public interface RewardVideoListener extends VideoListener {
        void onLoaded(RewardVideoAD rewardVideoAD);
    }

    public interface FullScreenVideoListener extends VideoListener {
        void onLoaded(FullScreenVideoAD fullScreenVideoAD);
    }

    private ADManager() {
    }

    /**
     * The slot's loader, with the network started on the application context.
     */
    private static AdLoader loader(Context context, ADConfig config) {
        // Overwritten on every load, so the most recent load's Context decides the stored
        // application context. It is set before the registry is asked for the loader.
        AppContextHolder.context = context.getApplicationContext();
        return ServiceRegistry.getAdLoader(context, config.getSlot());
    }

    private static AdRequest request(ADConfig config) {
        AdRequest request = new AdRequest();
        // The slot fills both codeId and key; orientation stays at AdRequest's default unless the
        // reward or full-screen path sets it afterwards.
        request.codeId = config.getSlot();
        request.key = config.getSlot();
        request.width = config.getWidth();
        request.height = config.getHeight();
        return request;
    }

    /**
     * waitTime: seconds the load may take.
     */
    public static void loadSplashAD(Context context, ADConfig config, int waitTime, final boolean deeplinkAlert,
                                    final String deeplinkTitle, final SplashListener listener) {
        // waitTime is converted to milliseconds when passed, so 3 becomes 3000. Values above
        // 2147483 overflow int in that multiplication.
        loader(context, config).loadSplashAd(request(config), new AdLoader.FeedLoadCallback() {
            @Override
            public void onSuccess(SplashCore ad) {
                // The dialog option, action listener and interaction listener are all attached
                // before onLoaded. A caller that shows the splash from inside onLoaded therefore
                // already has every event wired.
                ad.setDeeplinkAlertDialog(deeplinkAlert, deeplinkTitle);
                ad.setActionListener(landing(listener));
                ad.setInteractionListener(new SplashCore.InteractionListener() {
                    @Override
                    public void onShowed() {
                        listener.onShowed();
                    }

                    @Override
                    public void onClicked() {
                        listener.onClicked();
                    }

                    @Override
                    public void onSkipped() {
                        // The core's onSkipped maps onto the listener's onSkiped, spelled as the
                        // interface declares it.
                        listener.onSkiped();
                    }

                    @Override
                    public void onTimeOver() {
                        // Time over means the shown splash ran out its display time. This differs
                        // from onTimeout below, which means the load itself took longer than
                        // waitTime.
                        listener.onShowedTimeOver();
                    }

                    @Override
                    public void onCountDown(int seconds) {
                        listener.onCountDown(seconds);
                    }
                });
                listener.onLoaded(new SplashAD(ad));
            }

            @Override
            public void onTimeout() {
                listener.onTimeout();
            }

            @Override
            public void deliver(String value) {
                // The loader's failure text becomes the error string as is.
                listener.onError(value);
            }
        }, waitTime * 1000);
    }

    public static void loadBannerAD(Context context, ADConfig config, final BannerListener listener) {
        // Banners come through the native-express load, but the result is handled as an
        // InterstitialCore.
        loader(context, config).loadNativeExpressAd(request(config), new AdLoader.BannerLoadCallback() {
            @Override
            public void onSuccess(List ads) {
                // Only the first ad of the list is used. An empty list throws
                // IndexOutOfBoundsException, and an element of another type throws
                // ClassCastException, both inside the callback.
                InterstitialCore ad = (InterstitialCore) ads.get(0);
                // Only clicks are forwarded; shows and dismissals are dropped. No action listener
                // is set, which matches BannerListener not extending LandingListener.
                ad.setInteractionListener(new InterstitialCore.InteractionListener() {
                    @Override
                    public void onShowed() {
                    }

                    @Override
                    public void onClicked() {
                        listener.onClicked();
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
                listener.onLoaded(new BannerAD(ad));
            }

            @Override
            public void deliver(String value) {
                listener.onError(value);
            }
        });
    }

    public static void loadInterstitialAD(Context context, ADConfig config, final InterstitialListener listener) {
        // The callback delivers a plain Object, cast here to InterstitialCore, so a result of
        // another type fails with ClassCastException.
        loader(context, config).loadInterstitialAd(request(config), new AdLoader.SplashCallback() {
            @Override
            public void onSuccess(Object result) {
                InterstitialCore ad = (InterstitialCore) result;
                ad.setActionListener(landing(listener));
                ad.setInteractionListener(new InterstitialCore.InteractionListener() {
                    @Override
                    public void onShowed() {
                        listener.onShowed();
                    }

                    @Override
                    public void onClicked() {
                        listener.onClicked();
                    }

                    @Override
                    public void onDismiss() {
                        listener.onDismiss();
                    }
                });
                listener.onLoaded(new InterstitialAD(ad));
            }

            @Override
            public void deliver(String value) {
                listener.onError(value);
            }
        });
    }

    public static void loadNativeAD(Context context, ADConfig config, final boolean deeplinkAlert, final String deeplinkTitle,
                                    final NativeListener listener) {
        // Unlike the banner path, the native core gets the deep-link dialog option and landing
        // events. Clicks and shows are not wired on the core here.
        loader(context, config).loadNativeAd(request(config), new AdLoader.NativeLoadCallback() {
            @Override
            public void onSuccess(List ads) {
                // As with banners, only the first ad of the list is taken.
                NativeAdCore ad = (NativeAdCore) ads.get(0);
                ad.setDeeplinkAlertDialog(deeplinkAlert, deeplinkTitle);
                ad.setActionListener(landing(listener));
                // The wrapper receives the listener as well, so it can report events beyond
                // onLoaded.
                listener.onLoaded(new NativeAD(ad, listener));
            }

            @Override
            public void deliver(String value) {
                listener.onError(value);
            }
        });
    }

    public static void loadVideoFeedAD(Context context, ADConfig config, final VideoFeedListener listener) {
        // Loaded through the draw-ad path. No action listener is attached, and the listener is
        // handed to the VideoFeedAD wrapper instead.
        loader(context, config).loadDrawAd(request(config), new AdLoader.SplashCallback() {
            @Override
            public void onSuccess(Object ad) {
                listener.onLoaded(new VideoFeedAD((VideoFeedCore) ad, listener));
            }

            @Override
            public void deliver(String value) {
                listener.onError(value);
            }
        });
    }

    public static void loadRewardVideoAD(Context context, ADConfig config, VideoADOrientation orientation,
                                         final RewardVideoListener listener) {
        AdRequest request = request(config);
        // Copies the enum's number, 1 for VERTICAL or 2 for HORIZONTAL, into the request.
        request.orientation = orientation.value;
        loader(context, config).loadRewardVideoAd(request, new AdLoader.RewardVideoCallback() {
            @Override
            public void onSuccess(RewardVideoCore ad) {
                // The video event bridge is set before onLoaded, so playback events raised after
                // the caller shows the ad reach the listener.
                ad.setAdSettings(videoSettings(listener));
                listener.onLoaded(new RewardVideoAD(ad));
            }

            @Override
            public void deliver(String value) {
                listener.onError(value);
            }
        });
    }

    public static void loadFullScreenVideoAD(Context context, ADConfig config, final FullScreenVideoListener listener) {
        AdRequest request = request(config);
        // Full-screen video has no orientation parameter and always requests VERTICAL, value 1.
        request.orientation = VideoADOrientation.VERTICAL.value;
        loader(context, config).loadFullScreenVideoAd(request, new AdLoader.FullScreenCallback() {
            @Override
            public void onSuccess(FullScreenVideoCore ad) {
                ad.setAdSettings(videoSettings(listener));
                listener.onLoaded(new FullScreenVideoAD(ad));
            }

            @Override
            public void deliver(String value) {
                listener.onError(value);
            }
        });
    }

    /**
     * Shared by the splash, interstitial and native paths. Only successful deep links and opened
     * landing pages reach the caller; failed or cancelled deep links are silently dropped.
     */
    private static AdActionListener landing(final LandingListener listener) {
        return new AdActionListener() {
            @Override
            public void onDeepLinkOpened() {
                listener.onDeeplinkOpened();
            }

            @Override
            public void onDeepLinkFailed() {
            }

            @Override
            public void onDeepLinkCancelled() {
            }

            @Override
            public void onLandingOpened() {
                listener.onWebViewOpened();
            }
        };
    }

    /**
     * One adapter serves both reward and full-screen video, since both listeners extend
     * VideoListener. onBarClick becomes onClicked, and onSkip, onComplete and onClose map to their
     * past-tense counterparts.
     */
    private static RewardVideoAd.AdSettings videoSettings(final VideoListener listener) {
        return new RewardVideoAd.AdSettings() {
            @Override
            public void onShow() {
                listener.onShowed();
            }

            @Override
            public void onBarClick() {
                listener.onClicked();
            }

            @Override
            public void onSkip() {
                listener.onSkipped();
            }

            @Override
            public void onComplete() {
                listener.onCompleted();
            }

            @Override
            public void onError() {
                // The core's onError carries no detail, so the listener always receives the same
                // fixed message string.
                listener.onError("视频播放失败");
            }

            @Override
            public void onClose() {
                listener.onClosed();
            }

            @Override
            public void onDeeplinkOpened() {
                listener.onDeeplinkOpened();
            }

            @Override
            public void onWebViewOpened() {
                listener.onWebViewOpened();
            }

            @Override
            public void onWebViewClosed() {
                listener.onWebViewClosed();
            }
        };
    }
}
