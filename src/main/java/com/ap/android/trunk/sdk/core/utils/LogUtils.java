/*
 * Gates all logging on a static debug switch and, when it is on, writes each message to logcat, to
 * a file log through FileLogger, and to an optional watcher. Messages over FRAGMENT_LENGTH
 * characters are split into numbered logcat chunks, while the file log and the watcher receive the
 * whole text. logSwitch controls the switch for every method. Method i writes to file only when
 * saveLog is on, whereas v and both w methods write to file whenever debug is on. The state is
 * static, shared across the process and not locked.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.support.annotation.Keep;
import android.util.Log;

import com.ap.android.trunk.sdk.core.APCore;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log
 */
@Keep
public class LogUtils {

    /**
     * Log 输出中的信息块最大长度
     */
    public static final int FRAGMENT_LENGTH = 2000;

    /**
     * Off until logSwitch(true); while false, every output method returns at once and nothing is
     * written anywhere.
     */
    private static boolean debug = false;

    /**
     * Set only by logSwitch, and only for SDK versions whose version string contains the checked
     * marker; read only by i.
     */
    private static boolean saveLog = false;
    /**
     * Holds a single watcher; setting another replaces it, and null stops forwarding.
     */
    private static LogWatcher logWatcher;

    public static void setLogWatcher(LogWatcher logWatcher) {
        LogUtils.logWatcher = logWatcher;
    }

    /**
     * 输出调试信息
     *
     * @param tag Log TAG
     * @param msg Log 信息
     */
    public static void i(String tag, String msg) {
        if (!debug) {
            return;
        }
        if (msg.length() > FRAGMENT_LENGTH) {
            // Chunks are numbered by start index divided by 2000, e.g. a 4500-char message logs [
            // 0 ] chars 0–1999, [ 1 ] 2000–3999 and [ 2 ] 4000–4499.
            for (int i = 0; i <= msg.length() - 1; i += FRAGMENT_LENGTH) {
                int end = i + FRAGMENT_LENGTH <= msg.length() ? i + FRAGMENT_LENGTH : msg.length();
                Log.i(tag, "[ " + i / FRAGMENT_LENGTH + " ] " + msg.substring(i, end));
            }
        } else {
            Log.i(tag, msg);
        }

        // 本地保存调试日志
        if (saveLog) {
            FileLogger.writeLog(tag, msg);
        }
        // 拼接日志文本，交给观察者
        if (logWatcher != null) {
            // Watcher lines take the form <HH:mm:ss>-[tag]:\tmsg.
            String log = formatTime() + "-[" + tag + "]:\t" + msg;
            logWatcher.onLog(log);
        }
    }

    /**
     * 输出调试信息并保存至缓存文件
     *
     * @param tag Log TAG
     * @param msg Log 信息
     */
    public static void v(String tag, String msg) {
        if (!debug) {
            return;
        }
        // Printed at logcat info level and then saved to file unconditionally, unlike i, which
        // saves only when saveLog is set.
        if (msg.length() > FRAGMENT_LENGTH) {
            for (int i = 0; i <= msg.length() - 1; i += FRAGMENT_LENGTH) {
                int end = i + FRAGMENT_LENGTH <= msg.length() ? i + FRAGMENT_LENGTH : msg.length();
                Log.i(tag, "[ " + i / FRAGMENT_LENGTH + " ] " + msg.substring(i, end));
            }
        } else {
            Log.i(tag, msg);
        }

        // 本地保存调试日志
        FileLogger.writeLog(tag, msg);
        // 拼接日志文本，交给观察者
        if (logWatcher != null) {
            String log = formatTime() + "-[" + tag + "]:\t" + msg;
            logWatcher.onLog(log);
        }
    }

    /**
     * 输出警告信息
     *
     * @param tag Log TAG
     * @param msg Log 信息
     */
    public static void w(String tag, String msg) {
        if (!debug) {
            return;
        }
        // Same chunking as i but at warning level, and the message always goes to the file log.
        if (msg.length() > FRAGMENT_LENGTH) {
            for (int i = 0; i <= msg.length() - 1; i += FRAGMENT_LENGTH) {
                int end = i + FRAGMENT_LENGTH <= msg.length() ? i + FRAGMENT_LENGTH : msg.length();
                Log.w(tag, "[ " + i / FRAGMENT_LENGTH + " ] " + msg.substring(i, end));
            }
        } else {
            Log.w(tag, msg);
        }

        // 本地保存调试日志
        FileLogger.writeLog(tag, msg);
        // 拼接日志文本，交给观察者
        if (logWatcher != null) {
            String log = formatTime() + "-[" + tag + "]:\t" + msg;
            logWatcher.onLog(log);
        }
    }

    /**
     * 输出异常信息
     *
     * @param tag Log TAG
     * @param msg Log 信息
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (!debug) {
            return;
        }
        if (msg.length() > FRAGMENT_LENGTH) {
            for (int i = 0; i <= msg.length() - 1; i += FRAGMENT_LENGTH) {
                int end = i + FRAGMENT_LENGTH <= msg.length() ? i + FRAGMENT_LENGTH : msg.length();
                Log.w(tag, "[ " + i / FRAGMENT_LENGTH + " ] " + msg.substring(i, end));
            }
        } else {
            Log.w(tag, msg);
        }

        // 本地保存调试日志
        FileLogger.writeLog(tag, msg);
        // 拼接日志文本，交给观察者
        if (logWatcher != null) {
            String log = formatTime() + "-[" + tag + "]:\t" + msg;
            logWatcher.onLog(log);
        }

        // The throwable is sent to neither logcat, the file nor the watcher; its stack trace goes
        // to standard error.
        if (null != tr) {
            tr.printStackTrace();
        }
    }

    /**
     * Log 输出开关
     */
    public static void logSwitch(boolean bool) {
        debug = bool;
        // On matching versions, turning debug off also clears saveLog; on other versions saveLog
        // is left untouched.
        if (APCore.getSdkVersion().contains("666")) {
            saveLog = bool;
        }
    }

    /**
     * 格式化当前时间
     */
    public static String formatTime() {
        // A new formatter is built each call, using the default time zone and 24-hour time, e.g.
        // <14:05:09>.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss");
        return "<" + sDateFormat.format(new Date()) + ">";
    }

    /**
     * 保存调试日志
     *
     * @param tag Log TAG
     * @param msg Log 信息
     */
    @Keep
    public static void saveLogToLocal(String tag, String msg) {
        // Writes to the file log regardless of debug or saveLog.
        FileLogger.writeLog(tag, msg);
    }
}
