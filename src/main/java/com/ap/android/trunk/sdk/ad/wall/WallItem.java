/*
 * Holds the data for one wall entry: ids, display text, icon, counts, type, action, link and extra
 * JSON. Every getter and setter is private, so code outside this class reads and writes the
 * package-private fields directly. Each setter returns this so that calls can be chained.
 */
package com.ap.android.trunk.sdk.ad.wall;

import org.json.JSONObject;

/**
 * 激励墙条目对象
 */
public final class WallItem {
    /**
     * These fields have package access because the private accessors cannot be reached from other
     * classes.
     */
    String itemId;
    String title;
    String tag;
    String iconUrl;
    int sortOrder;
    int pageCount;
    int rewardCount;
    /**
     * Until it is set, enabled stays false, the numeric fields stay 0 and the reference fields
     * stay null.
     */
    boolean enabled;
    int type;
    /**
     * The JSON object is held by reference, so changes made through another reference show up
     * here.
     */
    JSONObject extras;
    String action;
    String url;

    private String getItemId() {
        return itemId;
    }

    private String getTitle() {
        return title;
    }

    private String getIconUrl() {
        return iconUrl;
    }

    private int getSortOrder() {
        return sortOrder;
    }

    private int getPageCount() {
        return pageCount;
    }

    private int getRewardCount() {
        return rewardCount;
    }

    private boolean isEnabled() {
        return enabled;
    }

    private int getType() {
        return type;
    }

    private String getTag() {
        return tag;
    }

    private JSONObject getExtras() {
        return extras;
    }

    private String getAction() {
        return action;
    }

    /**
     * Returns this so that a call to another setter can follow on the same item.
     */
    private WallItem setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    private WallItem setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * This writes iconUrl, not url, which has its own setter below.
     */
    private WallItem setIconUrl(String url) {
        this.iconUrl = url;
        return this;
    }

    private WallItem setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }

    private WallItem setPageCount(int count) {
        this.pageCount = count;
        return this;
    }

    private WallItem setRewardCount(int count) {
        this.rewardCount = count;
        return this;
    }

    private WallItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    private WallItem setType(int type) {
        this.type = type;
        return this;
    }

    private WallItem setTag(String tag) {
        this.tag = tag;
        return this;
    }

    private WallItem setExtras(JSONObject extras) {
        this.extras = extras;
        return this;
    }

    private WallItem setAction(String action) {
        this.action = action;
        return this;
    }

    private String getUrl() {
        return url;
    }

    /**
     * Sets the item's link, which is kept separate from iconUrl.
     */
    private WallItem setUrl(String url) {
        this.url = url;
        return this;
    }

}
