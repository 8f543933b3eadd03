/*
 * Callback contract that receives an integer progress value.
 */
package com.ap.android.trunk.sdk.ad.utils;

/**
 * 进度监听接口
 */
public interface ProgressObserver {

    void onProgress(int progress);

}
