package com.ap.x.t.android.download.core.constants;

/**
 * Groups of the task status codes (see DownloadInfo).
 */
public final class StatusUtil {
    /** Successful, failed or canceled: the task is over. */
    public static boolean isTerminal(int status) {
        return status == -3 || status == -1 || status == -4;
    }

    /** Every status but running (4) goes to the observer and the error reporter. */
    public static boolean shouldNotify(int status) {
        return status != 4;
    }
}
