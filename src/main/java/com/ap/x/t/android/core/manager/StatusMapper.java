package com.ap.x.t.android.core.manager;

/**
 * Folds the task status codes into the three an ad listens for: 1 active, 2 paused (also a task
 * interrupted by a restart), 3 ended (failed, canceled, successful).
 */
public final class StatusMapper {
    public static int mapStatus(int status) {
        if (status > 0) {
            return 1;
        }
        if (status == -2 || status == -5) {
            return 2;
        }
        return 3;
    }
}
