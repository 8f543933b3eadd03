package com.ap.x.t.ipc.core.model;

/**
 * The video of an ad: its URL, size in pixels, length in seconds, file size in bytes, and the
 * endcard page shown when it ends (resourceUrl: the packaged endcard resources, for local ones).
 */
public final class VideoInfo {
    public String videoUrl;
    public int width;
    public int height;
    public double duration;
    public long fileSize;
    public String endcardUrl;
    public String resourceUrl;
}
