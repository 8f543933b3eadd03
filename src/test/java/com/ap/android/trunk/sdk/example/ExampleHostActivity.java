package com.ap.android.trunk.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.banner.APBanner;
import com.ap.android.trunk.sdk.ad.listener.APBannerADListener;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.APSDK;
import com.ap.android.trunk.sdk.core.others.APAdError;
import com.ap.android.trunk.sdk.core.utils.APSDKListener;
import com.ap.android.trunk.sdk.standin.StandInServer;

/**
 * A plain host app screen: starts the SDK, then shows a banner, and prints what comes back.
 */
public class ExampleHostActivity extends Activity {
    /** "success" or "fail: ..." once the SDK has answered; null before. */
    public volatile String initResult;
    /** "success", "click" or "fail: ..." once the banner has answered; null before. */
    public volatile String bannerResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("host: APSDK.init(this, \"appId-channelId\", listener)");
        APSDK.init(this, "appId-channelId", new APSDKListener() {
            @Override
            public void onSDKInitializeSuccess() {
                System.out.println("host: onSDKInitializeSuccess, token " + APCore.getToken());
                initResult = "success";
            }

            @Override
            public void onSDKInitializeFail(APAdError adError) {
                System.out.println("host: onSDKInitializeFail " + adError.getCode() + " " + adError.getMsg());
                initResult = "fail: " + adError.getMsg();
            }
        });
    }

    /** Shows a banner; the host calls it once the ad module has its config. */
    public void loadBanner() {
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        System.out.println("host: new APBanner(this, \"" + StandInServer.SLOT_BANNER + "\", listener).loadBanner(container)");
        new APBanner(this, StandInServer.SLOT_BANNER, new APBannerADListener() {
            @Override
            public void success(APBaseAD ad, String adUnitId) {
                System.out.println("host: banner success, " + container.getChildCount() + " view(s) shown");
                bannerResult = "success";
            }

            @Override
            public void fail(APBaseAD ad, String adUnitId, String reason) {
                System.out.println("host: banner fail " + reason);
                bannerResult = "fail: " + reason;
            }

            @Override
            public void click(APBaseAD ad, String adUnitId) {
                System.out.println("host: banner click");
                bannerResult = "click";
            }
        }).loadBanner(container);
    }
}
