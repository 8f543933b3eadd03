/*
 * An immutable pair set once by the constructor, whose fields are read directly within the
 * package.
 */
package com.ap.android.trunk.sdk.ad.wall;

/**
 * 激励墙条目的完成记录：条目ID与完成时间（毫秒时间戳）
 */
final class DoneTaskRecord {
    final String itemId;
    final long doneTime;

    DoneTaskRecord(String itemId, long doneTime) {
        this.itemId = itemId;
        this.doneTime = doneTime;
    }
}
