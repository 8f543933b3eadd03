package com.ap.x.t.ipc.net.image;

/**
 * An image to fetch ahead: its URL, the key it is kept under and the largest size (bytes) taken.
 */
public final class ImagePrefetchRequest {
    public String url;
    public String key;
    public int maxBytes = Integer.MAX_VALUE;

    public ImagePrefetchRequest setMaxBytes(int maxBytes) {
        this.maxBytes = maxBytes;
        return this;
    }
}
