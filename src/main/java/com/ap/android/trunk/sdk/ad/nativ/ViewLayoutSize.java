package com.ap.android.trunk.sdk.ad.nativ;

public final class ViewLayoutSize {

    /**
     * Same value as ViewGroup.LayoutParams.WRAP_CONTENT, so it can be passed directly as a width
     * or height.
     */
    public static final int WRAP_CONTENT = -2;


    private int width;
    private int height;

    /**
     * Creates view layout size with given width and height.
     *
     * @param width  view's width to create with it.
     * @param height view's height to create with it.
     */
    private ViewLayoutSize(int width, int height) {
        this.height = height;
        this.width = width;
    }

    private int getHeight() {
        return height;
    }

    private int getWidth() {
        return width;
    }
}
