/*
 * Stores a completion timestamp for each wall item through SpValueHandler's encrypted save and
 * read, keyed by the prefix plus the item id. It also works out how much of an item's collection
 * window is left. saveDoneTime writes the value; getRemainingTime reads it back through readRecord
 * and subtracts the elapsed time from the window length.
 */
package com.ap.android.trunk.sdk.ad.wall;

import android.content.Context;

import com.ap.android.trunk.sdk.ad.utils.SpValueHandler;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

/**
 * 监测激励墙内任务完成情况的工具类
 */

public final class WallDoneTaskUtils {
    private static final String TAG = "APWallSPUtils";
    private static final String DONE_TASK_KEY_PREFIX = "wall_done_task_";

    /**
     * 用以保存任务完成时间信息
     *
     * @param context   上下文
     * @param itemId    激励墙条目ID
     * @param timeStamp 时间戳
     */
    public static void saveDoneTime(Context context, String itemId, long timeStamp) {
        SpValueHandler.saveEncrypted(context, DONE_TASK_KEY_PREFIX + itemId, String.valueOf(timeStamp));
    }

    /**
     * Returns null for a null context or a null or empty id. A missing or unparsable stored value
     * is logged and leaves doneTime at 0.
     */
    private static DoneTaskRecord readRecord(Context context, String itemId) {
        String timeStampString;
        long timeStamp = 0L;

        if (context == null || itemId == null || itemId.equals("")) {
            return null;
        }

        timeStampString = SpValueHandler.getDecrypted(context, DONE_TASK_KEY_PREFIX + itemId, "");
        try {
            timeStamp = Long.parseLong(timeStampString);
        } catch (NumberFormatException e) {
            LogUtils.w(TAG, e.toString());
        }

        return new DoneTaskRecord(itemId, timeStamp);
    }

    /**
     * 取得条目的剩余时间
     *
     * @param context        上下文
     * @param itemId         条目ID
     * @param collectionTime 时长，单位：小时
     * @return 剩余时长，单位：毫秒
     */
    public static long getRemainingTime(Context context, String itemId, int collectionTime) {
        DoneTaskRecord task;

        task = readRecord(context, itemId);
        // A done time that is not in the past gives 0. A doneTime of 0 (nothing stored) passes
        // this check, so the subtraction below comes out far below zero.
        if (task == null || task.doneTime >= System.currentTimeMillis()) {
            return 0;
        }

        // 60L keeps the arithmetic in long and avoids int overflow. Example: collectionTime 2
        // gives 7,200,000 ms; if the task finished 1,800,000 ms ago, the result is 5,400,000. The
        // result is negative once the window has passed, because nothing clamps it.
        return collectionTime * 60L * 60 * 1000 - (System.currentTimeMillis() - task.doneTime);
    }
}
