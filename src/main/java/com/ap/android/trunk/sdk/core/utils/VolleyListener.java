/*
 * Callbacks for one request's lifecycle; ApiClient calls error then after on an invalid URL,
 * without before.
 */
package com.ap.android.trunk.sdk.core.utils;

/**
 * 代理请求相关接口
 *
 */
public interface VolleyListener<T> {

    void before();                   // 请求前需要做的相关操作

    void success(T result);          // 请求成功后相关操作

    void error(String message);      // 请求错误后要做的相关操作

    void cancel();                   // 请求被取消的相关操作

    void after();                    // 请求结束后做的相关操作
}
