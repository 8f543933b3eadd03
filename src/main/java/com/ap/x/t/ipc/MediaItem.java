package com.ap.x.t.ipc;

/**
 * An image or video of an ad: its URL and size in pixels (0 when unknown).
 */
public final class MediaItem {
    public String url;
    public int width;
    public int height;

    public MediaItem(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }
}
