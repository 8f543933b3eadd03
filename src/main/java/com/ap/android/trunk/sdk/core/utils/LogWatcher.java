package com.ap.android.trunk.sdk.core.utils;

/**
 * 日志观察者，经 LogUtils.setLogWatcher 设置后接收每条输出的日志
 */
public interface LogWatcher {
    void onLog(String log);
}
