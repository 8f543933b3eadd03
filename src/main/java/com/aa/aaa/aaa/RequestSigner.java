/*
 * Signs an API request. The API string, the tracker's app id and channel, and the current time in
 * whole seconds are joined with underscores. The bytes of that text go through a.e, and the
 * returned bytes are rendered as lowercase hexadecimal.
 */
package com.aa.aaa.aaa;

import com.ap.x.t.others.AppContextHolder;
import com.ap.x.t.report.tracker.AnalyticsFactory;
import com.ap.x.t.report.tracker.AnalyticsTracker;

import java.util.Calendar;

public final class RequestSigner {
    static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String signRequest(String apistr) {
        // 请求时间戳
        Calendar calendar = Calendar.getInstance();
        // Dividing milliseconds by 1000 gives whole seconds, which are then narrowed to int; for
        // example, 12345678 ms becomes 12345.
        int time = (int)(calendar.getTimeInMillis() / 1000L);

        // 获取应用id
        AnalyticsTracker analyticsTracker = AnalyticsFactory.getTracker(AppContextHolder.context);
        String appid = analyticsTracker.getAppId();

        // blob
        String blob = apistr + "_" + appid + "_" + analyticsTracker.getChannel() + "_" + time;
        // For apistr "x", app id "y", channel "z" and time 12345, the blob is "x_y_z_12345";
        // getBytes encodes it with the platform default charset.
        byte[] ret_src = a.e(blob.getBytes());

        return RequestSigner.toHex(ret_src);
    }

    private static String toHex(byte[] src) {
        int offset = 0;
        if (src == null) {
            throw new NullPointerException("bytes is null");
        }
        int length = src.length;
        if (offset + length > src.length) {
            throw new IndexOutOfBoundsException();
        }
        // Each byte becomes two characters, so the output is exactly twice the input length.
        char[] buffer = new char[length * 2];
        int bufferIndex = 0;
        for (int i = offset; i < offset + length; ++i) {
            // Masking with 0xff turns a negative byte into 0..255, so both indexes stay within
            // 0..15; -1 gives "ff" and 10 gives "0a".
            int value = src[i] & 0xff;
            buffer[bufferIndex++] = HEX_DIGITS[value >> 4];
            buffer[bufferIndex++] = HEX_DIGITS[value & 0xf];
        }
        return new String(buffer, 0, length * 2);
    }
}
