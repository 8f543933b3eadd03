package com.ap.android.trunk.sdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.APSDK;
import com.ap.android.trunk.sdk.core.others.APAdError;
import com.ap.android.trunk.sdk.core.utils.APSDKListener;

/**
 * A plain host app screen: starts the SDK and prints what comes back.
 */
public class ExampleHostActivity extends Activity {
    /** "success" or "fail: ..." once the SDK has answered; null before. */
    public volatile String initResult;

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
}
