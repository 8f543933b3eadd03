/*
 * Enforces one APBaseAD load's timeout. For splash ads each tick counts platforms that have
 * answered and, once all requested platforms did, ends early: it fails with "51002" when nothing
 * loaded, otherwise it calls onLoadInternal. onFinish passes loaded ads to onLoadInternal or fails
 * the load as timed out. It writes the owner's requestTimer, timeoutCount and timeoutTriggered
 * directly.
 */
package com.ap.android.trunk.sdk.ad;

import com.ap.android.trunk.sdk.ad.utils.CountDownTimer;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.Iterator;

final class RequestTimer extends CountDownTimer {

    final APBaseAD owner;

    RequestTimer(APBaseAD ctx, long millisInFuture) {
        super(millisInFuture);
        this.owner = ctx;
    }

    @Override
    public final void onTick() {
        if (owner.adType.equals(APBaseAD.ADType.AD_TYPE_SPLASH.value)) {
            for (Iterator<String> iterator = owner.pendingPlatformNames.iterator(); iterator.hasNext(); ) {
                String str = iterator.next();
                if (owner.platformStatus.get(str)) {
                    owner.timeoutCount++;
                    iterator.remove();
                }
            }
            // 所有平台都已回调
            if (owner.timeoutCount == owner.platformStatus.size()) {
                owner.requestTimer.cancel();
                owner.requestTimer = null;
                if (owner.loadedAds == null || owner.loadedAds.size() == 0) {
                    owner.notifyLoadFailed("51002");
                    return;
                }
                owner.onLoadInternal();
            }
        }
    }

    @Override
    public final void onFinish() {
        // The timer has run out: clear it so the next load can start its own.
        owner.requestTimer = null;
        // loadedAds 有广告
        if (owner.loadedAds != null && owner.loadedAds.size() != 0) {
            LogUtils.i("APBaseAD", "doStuffAfterTimeoutTriggered...");
            owner.onLoadInternal();
            return;
        }
        // 如果有监听，异步回调
        if (APBaseAD.isListenerSet(owner)) {
            owner.notifyLoadFailed(APBaseAD.LOAD_TIMEOUT);
        } else {
            owner.notifyLoadFailed("51002");
        }
        // Set only on the path where nothing loaded, after the failure was reported.
        owner.timeoutTriggered = true; // 记录超时已经触发
    }
}
