/*
 * Mutable settings object that ADManager reads when it builds each ad request. Its slot selects
 * the AdLoader and fills the request, and its width and height are copied into the request
 * unchanged.
 */
package com.ap.x.t;

import android.support.annotation.Keep;

/**
 * 一次广告请求的设置: 广告组、广告位、素材尺寸和移动网络下是否直接下载.
 */
@Keep
public final class ADConfig {
    private String adGroup;
    /**
     * Used twice per load: once to look up the AdLoader, and again as both the codeId and the key
     * of the request.
     */
    private String slot;
    private int width;
    private int height;
    private boolean mobileNetworkDirectlyDownload;

    public void setAdGroup(String adGroup) {
        this.adGroup = adGroup;
    }

    public String getSlot() {
        return slot;
    }

    public void setSlot(String slot) {
        this.slot = slot;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMobileNetworkDirectlyDownload(boolean mobileNetworkDirectlyDownload) {
        this.mobileNetworkDirectlyDownload = mobileNetworkDirectlyDownload;
    }
}
