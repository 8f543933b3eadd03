package com.ap.android.trunk.sdk.ad.listener;

import com.ap.android.trunk.sdk.ad.nativ.APAdNative;
import com.ap.android.trunk.sdk.core.others.APAdError;

/**
 * Callbacks for one native ad. APAdNative forwards load results, clicks, landing-page open and
 * close, and deeplink confirmation here. There is no present or dismiss pair.
 */
public interface APAdNativeListener {

    /**
     * called when apAdNative loads success
     * 返回信息流广告对象
     */
    void onApAdNativeDidLoadSuccess(APAdNative apAdNative);

    /**
     * called when apAdNative loads fail
     * 返回信息流广告对象,错误信息对象
     */
    void onApAdNativeDidLoadFail(APAdNative apAdNative, APAdError apAdError);

    /**
     * called when apAdNative clicked
     * 返回信息流广告对象
     */
    void onApAdNativeDidClick(APAdNative apAdNative);

    /**
     * called when apAdNative into landing page
     * 返回信息流广告对象
     */
    void onApAdNativeDidPresentLanding(APAdNative apAdNative);

    /**
     * called when apAdNative close landing page
     * 返回信息流广告对象
     */
    void onApAdNativeDidDismissLanding(APAdNative apAdNative);

    /**
     * called when user click apAdNative to go external link
     * 返回信息流广告对象
     */
    void onApAdNativeApplicationWillEnterBackground(APAdNative apAdNative);
}
