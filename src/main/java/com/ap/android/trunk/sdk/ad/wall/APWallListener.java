package com.ap.android.trunk.sdk.ad.wall;

import android.support.annotation.Keep;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 激励墙相关事件回调接口
 */
@Keep
public interface APWallListener extends Serializable {
    /**
     * 调用打开激励墙对话框成功
     *
     * @param wallId 激励墙流水号
     */
    void onShowSuccess(String wallId);

    /**
     * 调用打开激励墙对话框失败
     *
     * @param wallId       激励墙流水号
     * @param errorMessage 失败原因描述文字
     */
    void onShowFailed(String wallId, String errorMessage);

    /**
     * 跳转到应用内嵌激励墙界面
     *
     * @param wallId 激励墙流水号
     * @param url    跳转或打开的链接
     * @param extras 一些特殊的指令控制参数
     */
    void onJumpToApp(String wallId, String url, JSONObject extras);

    /**
     * 返回应用内嵌激励墙的主界面
     *
     * @param wallId 激励墙流水号
     * @param action 对应激励墙项目的行为
     * @param extras 一些特殊的指令控制参数
     */
    void onBackToWall(String wallId, String action, JSONObject extras);

    /**
     * 激励墙关闭
     *
     * @param wallId 激励墙流水号
     */
    void onWallClosed(String wallId);
}
