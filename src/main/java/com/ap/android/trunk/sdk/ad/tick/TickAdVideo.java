/*
 * Adapts an external video-ad library to the AdVideo base class in one of two modes, rewarded or
 * full-screen, chosen by a flag in the JSON info. realCreate parses that info into the mode and an
 * ADConfig. realLoadAd then loads the matching ad type and turns each library event into a numeric
 * code on the AdListener. The ad object saved by onLoaded is what realShowAd, setMute,
 * realSetDeeplinkShowTips and realDestroy act on, so those calls need a successful load in the
 * current mode first.
 */
package com.ap.android.trunk.sdk.ad.tick;

import android.app.Activity;
import android.content.Context;

import com.ap.android.trunk.sdk.core.base.ad.AdVideo;
import com.ap.android.trunk.sdk.core.base.listener.AdListener;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.x.t.ADConfig;
import com.ap.x.t.ADManager;
import com.ap.x.t.wrapper.FullScreenVideoAD;
import com.ap.x.t.wrapper.RewardVideoAD;

import java.util.Map;

import org.json.JSONObject;

public class TickAdVideo extends AdVideo {

    private RewardVideoAD mRewardVideoAD;
    private FullScreenVideoAD mFullScreenVideoAD;
    /**
     * Defaults to true, so any call made before realCreate takes the rewarded branch.
     */
    private boolean isReward = true;
    private ADConfig mADConfig;
    private boolean isExpress;
    /**
     * Saved by realCreate and reused later for loading and for mute and unmute.
     */
    private Context context;
    /**
     * Only setActivity assigns this; realShowAd passes it to the loaded ad's show.
     */
    private Activity mActivity;
    /**
     * Reported by realIsReady; set when a load succeeds and cleared by realDestroy.
     */
    private boolean isReady = false;
    private AdListener mAdListener;

    public TickAdVideo() {
    }

    /**
     * Every key is read with a strict JSONObject getter, so a missing key or a wrong type throws a
     * JSONException out of this method. The mode and the built ADConfig are kept for realLoadAd.
     */
    @Override
    protected void realCreate(Context context, String info, AdListener listener) throws Exception {
        LogUtils.i("AdWrap", "TAdVideo -> realCreate(info) : " + info);
        this.context = context;
        this.mAdListener = listener;
        JSONObject js = new JSONObject(info);
        String ad_group_id = js.getString("ad_group_id");
        String slot_id = js.getString("slot_id");
        int width = js.getInt("width");
        int height = js.getInt("height");
        boolean is_mobile_network_directly_download = js.getBoolean("is_mobile_network_directly_download");
        // Decides which library type realLoadAd loads and which stored ad object all the later
        // methods use.
        this.isReward = js.getBoolean("is_reward");
        this.mADConfig = TickSDK.getADConfig(ad_group_id, slot_id, width, height, is_mobile_network_directly_download);
    }

    /**
     * Starts an asynchronous load, so the result arrives through the listener callbacks and not as
     * a return value.
     */
    @Override
    protected void realLoadAd(Map<String, Object> localExtras) throws Exception {
        if (isReward) {
            // Rewarded ads are always requested in horizontal orientation; the full-screen call
            // below takes no orientation.
            ADManager.loadRewardVideoAD(context, mADConfig, ADManager.VideoADOrientation.HORIZONTAL, new ADManager.RewardVideoListener() {
                @Override
                public void onError(String error) {
                    LogUtils.i("AdWrap", "TAdVideo -> RewardVideoAD --> error : " + error);
                    mAdListener.onCallback(10002, error);
                }

                @Override
                public void onLoaded(RewardVideoAD rewardVideoAD) {
                    LogUtils.i("AdWrap", "TAdVideo -> RewardVideoAD --> load ");
                    // The flag is set and the ad stored before the callback fires, so a listener
                    // that reacts to this load event already sees realIsReady as true and can call
                    // realShowAd.
                    isReady = true;
                    mRewardVideoAD = rewardVideoAD;
                    mAdListener.onCallback(10000, null);
                }

                @Override
                public void onClicked() {
                    LogUtils.i("AdWrap", "TAdVideo -> RewardVideoAD --> clicked ");
                    mAdListener.onCallback(10005, null);
                }

                @Override
                public void onShowed() {
                    LogUtils.i("AdWrap", "TAdVideo -> RewardVideoAD --> showed ");
                    mAdListener.onCallback(10001, "");
                }

                @Override
                public void onSkipped() {
                    LogUtils.i("AdWrap", "TAdVideo -> RewardVideoAD --> skipped ");
                    mAdListener.onCallback(10012, null);
                }

                @Override
                public void onCompleted() {
                    LogUtils.i("AdWrap", "TAdVideo -> RewardVideoAD --> completed ");
                    mAdListener.onCallback(10007, null);
                }

                @Override
                public void onClosed() {
                    LogUtils.i("AdWrap", "TAdVideo -> RewardVideoAD --> closed ");
                    mAdListener.onCallback(10009, null);
                }

                @Override
                public void onDeeplinkOpened() {
                    LogUtils.i("AdWrap", "TAdVideo -> RewardVideoAD --> onDeeplinkOpened ");
                    mAdListener.onCallback(200001, "");
                }

                @Override
                public void onWebViewOpened() {
                    LogUtils.i("AdWrap", "TAdVideo -> RewardVideoAD --> onWebViewOpened ");
                    mAdListener.onCallback(200002, "");
                }

                @Override
                public void onWebViewClosed() {
                    LogUtils.i("AdWrap", "TAdVideo -> RewardVideoAD --> onWebViewClosed ");
                    mAdListener.onCallback(200003, "");
                }
            });
        } else {
            // Uses the same ADConfig and forwards the same event codes as the rewarded branch.
            ADManager.loadFullScreenVideoAD(context, mADConfig, new ADManager.FullScreenVideoListener() {
                @Override
                public void onError(String error) {
                    LogUtils.i("AdWrap", "TAdVideo -> FullScreenVideoAD --> error : " + error);
                    mAdListener.onCallback(10002, null);
                }

                @Override
                public void onLoaded(FullScreenVideoAD fullScreenVideoAD) {
                    LogUtils.i("AdWrap", "TAdVideo -> FullScreenVideoAD --> load ");
                    isReady = true;
                    mFullScreenVideoAD = fullScreenVideoAD;
                    mAdListener.onCallback(10000, null);
                }

                @Override
                public void onClicked() {
                    LogUtils.i("AdWrap", "TAdVideo -> FullScreenVideoAD --> clicked ");
                    mAdListener.onCallback(10005, null);
                }

                @Override
                public void onShowed() {
                    // Only logs; this branch forwards no listener code for the show event.
                    LogUtils.i("AdWrap", "TAdVideo -> FullScreenVideoAD --> show ");
                }

                @Override
                public void onSkipped() {
                    LogUtils.i("AdWrap", "TAdVideo -> FullScreenVideoAD --> skipped ");
                    mAdListener.onCallback(10012, null);
                }

                @Override
                public void onCompleted() {
                    LogUtils.i("AdWrap", "TAdVideo -> FullScreenVideoAD --> completed ");
                    mAdListener.onCallback(10007, null);
                }

                @Override
                public void onClosed() {
                    LogUtils.i("AdWrap", "TAdVideo -> FullScreenVideoAD --> closed ");
                    mAdListener.onCallback(10009, null);
                }

                @Override
                public void onDeeplinkOpened() {
                    LogUtils.i("AdWrap", "TAdVideo -> FullScreenVideoAD --> onDeeplinkOpened ");
                    mAdListener.onCallback(200001, "");
                }

                @Override
                public void onWebViewOpened() {
                    LogUtils.i("AdWrap", "TAdVideo -> FullScreenVideoAD --> onWebViewOpened ");
                    mAdListener.onCallback(200002, "");
                }

                @Override
                public void onWebViewClosed() {
                    LogUtils.i("AdWrap", "TAdVideo -> FullScreenVideoAD --> onWebViewClosed ");
                    mAdListener.onCallback(200003, "");
                }
            });
        }
    }

    @Override
    public void initPlugin() {
        LogUtils.i("AdWrap", "TAdVideo -> initPlugin. ");
    }

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        this.mActivity = activity;
    }

    /**
     * The enabled flag is tips != null, so null turns the deeplink dialog off and any non-null
     * string turns it on, even an empty one.
     */
    @Override
    protected void realSetDeeplinkShowTips(String tips) {
        super.realSetDeeplinkShowTips(tips);
        if (isReward) {
            mRewardVideoAD.setDeeplinkAlertDialog(tips != null, tips);
        } else {
            mFullScreenVideoAD.setDeeplinkAlertDialog(tips != null, tips);
        }
    }

    @Override
    protected void realShowAd() throws Exception {
        super.realShowAd();
        if (isReward) {
            mRewardVideoAD.show(mActivity);
        } else {
            mFullScreenVideoAD.show(mActivity);
        }
    }

    /**
     * The base class is updated first, and then the mode's loaded ad is muted or unmuted using the
     * context saved in realCreate.
     */
    @Override
    public void setMute(boolean mute) {
        super.setMute(mute);
        if (isReward) {
            if (mute) {
                mRewardVideoAD.mute(context);
            } else {
                mRewardVideoAD.unmute(context);
            }
        } else {
            if (mute) {
                mFullScreenVideoAD.mute(context);
            } else {
                mFullScreenVideoAD.unmute(context);
            }
        }
    }

    @Override
    protected boolean realIsReady() {
        return isReady;
    }

    /**
     * Only the ad object for the current mode is destroyed. The null check lets this run before
     * any load has finished, and clearing isReady makes realIsReady return false afterwards.
     */
    @Override
    protected void realDestroy() throws Exception {
        super.realDestroy();
        if (isReward) {
            if (mRewardVideoAD != null) {
                mRewardVideoAD.destroy();
            }
            mRewardVideoAD = null;
        } else {
            if (mFullScreenVideoAD != null) {
                mFullScreenVideoAD.destroy();
            }
            mFullScreenVideoAD = null;
        }
        isReady = false;
    }
}
