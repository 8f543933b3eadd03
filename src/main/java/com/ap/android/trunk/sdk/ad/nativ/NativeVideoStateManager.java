/*
 * Holds no state of its own: setState forwards each code unchanged to ObservableHub.onProgress, so
 * observers get it synchronously on the caller's thread.
 */
package com.ap.android.trunk.sdk.ad.nativ;

/**
 * 原生视频的播放状态（APAdNativeVideoState 的状态码：0 失败，2 播放，3 停止，4 暂停），交给 ObservableHub 分发
 */
public final class NativeVideoStateManager {
    private static final NativeVideoStateManager INSTANCE = new NativeVideoStateManager();

    private NativeVideoStateManager() {
    }

    public static NativeVideoStateManager getInstance() {
        return INSTANCE;
    }

    public void setState(int state) {
        ObservableHub.getInstance().onProgress(state);
    }
}
