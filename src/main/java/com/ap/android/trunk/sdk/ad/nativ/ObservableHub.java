/*
 * One shared instance dispatches state codes; onProgress iterates over a copy of observers, so
 * registering or removing an observer during dispatch affects only later calls.
 */
package com.ap.android.trunk.sdk.ad.nativ;

import com.ap.android.trunk.sdk.ad.utils.Observable;
import com.ap.android.trunk.sdk.ad.utils.ProgressObserver;

import java.util.ArrayList;

/**
 * 原生视频状态的分发中心：APAdNativeVideoView 注册为观察者，状态码经 onProgress 转给每个观察者
 */
public final class ObservableHub extends Observable<ProgressObserver> {
    private static final ObservableHub INSTANCE = new ObservableHub();

    private ObservableHub() {
    }

    public static ObservableHub getInstance() {
        return INSTANCE;
    }

    @Override
    public void onProgress(int progress) {
        for (ProgressObserver observer : new ArrayList<>(observers)) {
            // An exception thrown by one observer stops delivery to the rest.
            observer.onProgress(progress);
        }
    }
}
