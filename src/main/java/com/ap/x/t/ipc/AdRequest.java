package com.ap.x.t.ipc;

/**
 * One ad request: the slot (codeId), the material size, the native type a loader routes, the cache
 * key and the orientation the video page opens in.
 */
public final class AdRequest {
    public String codeId;
    public int width;
    public int height;
    public int nativeAdType;
    public String key;
    public int orientation;

    @Override
    public String toString() {
        return "AdRequest{codeId=" + codeId + ", width=" + width + ", height=" + height
                + ", nativeAdType=" + nativeAdType + ", key=" + key + ", orientation=" + orientation + "}";
    }
}
