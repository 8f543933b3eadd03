/*
 * Reads SDK asset files as raw text or as properties, finds the current process name in two ways,
 * reads the host app's label, and holds one ThirdParams value. The asset readers log failures and
 * return null instead of throwing. getProcessName asks ActivityManager for running processes,
 * whereas getCurrentProcessName reads /proc/self/cmdline without any system service. setDevInfo
 * and getDevInfo share the static devInfo field, which stays null until it is set.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.support.annotation.Keep;

import com.ap.android.trunk.sdk.core.others.ThirdParams;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 工具集类
 */
@Keep
public class Tools {

    private static final String TAG = "Tools";

    /**
     * Shared static holder; getDevInfo returns null before the first setDevInfo call.
     */
    private static ThirdParams devInfo;

    /**
     * 读取 SDK 内置配置文件
     *
     * @param fileName 内置配置文件名称
     */
    public static String readAssetsFile(Context context, String fileName) {
        StringBuilder resultBuilder = new StringBuilder();
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        String result;
        try {
            inputReader = new InputStreamReader(context.getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line;
            // readLine drops line breaks, so lines are joined with no separator, e.g. lines "a"
            // and "b" give "ab".
            while ((line = bufReader.readLine()) != null) {
                resultBuilder.append(line);
            }
            result = resultBuilder.toString();
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
            // The finally block still closes the readers before null is returned.
            return null;
        } finally {
            // Closing the BufferedReader also closes the wrapped InputStreamReader, so the second
            // close has no further effect.
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, e.toString());
                }
            }
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, e.toString());
                }
            }
        }
        return result;
    }

    /**
     * 判断某一文件是否存在
     *
     * @param fileName 文件名称
     */
    public static boolean exists(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        String[] nameList;
        try {
            // Only the top level of assets is listed, so files in subfolders never match; fileName
            // is trimmed but the listed names are not.
            nameList = assetManager.list("");
            assert nameList != null;
            for (String f : nameList) {
                if (f.equals(fileName.trim())) {
                    return true;
                }
            }
        } catch (IOException e) {
            LogUtils.w(TAG, e.toString());
            System.out.println(fileName + "不存在");
            return false;
        }
        System.out.println(fileName + "不存在");
        return false;
    }

    /**
     * 遍历进程列表，找出当前进程名称
     *
     * @param context 上下文
     * @param pid     进程ID
     * @return 进程名称
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Returns null when no list is reported or when the pid is not in it.
        List<RunningAppProcessInfo> l = am.getRunningAppProcesses();
        if (l == null) {
            return null;
        }
        for (RunningAppProcessInfo i : l) {
            if (i.pid == pid) {
                return i.processName;
            }
        }
        return null;
    }

    /**
     * 返回当前进程名
     */
    public static String getCurrentProcessName() {
        FileInputStream in = null;
        String processName = null;
        String defaultProcessName = null;

        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int len = 0;
            int b;
            // cmdline holds NUL-separated arguments, so reading stops at the first 0 byte, at end
            // of file (-1), or after 256 bytes, which cuts longer names.
            while ((b = in.read()) > 0 && len < buffer.length) {
                buffer[len++] = (byte) b;
            }
            if (len > 0) {
                processName = new String(buffer, 0, len, "UTF-8");
            }
        } catch (Throwable e) {
            // Any failure, such as an unreadable file, returns null.
            return defaultProcessName;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                LogUtils.w(TAG, e.toString());
            }
        }

        return processName;
    }

    /**
     * 读取 SDK 内置配置文件
     *
     * @param fileName 内置配置文件名称
     * @return 配置文件内容
     */
    public static HashMap<String, String> getAssetsPropConfig(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        Properties pro = new Properties();
        try {
            // Properties.load reads the stream as ISO 8859-1, so non-Latin values need escapes in
            // the asset.
            pro.load(assetManager.open(fileName));
            HashMap<String, String> result = new HashMap<>();
            for (Map.Entry<Object, Object> entry : pro.entrySet()) {
                // Keys and values are trimmed; keys that become equal after trimming keep the
                // first one met in the entry set, whose order is not defined.
                String key = entry.getKey().toString().trim();
                String value = entry.getValue().toString().trim();
                if (!result.containsKey(key)) {
                    result.put(key, value);
                }

            }
            return result;
        } catch (IOException e) {
            LogUtils.w(TAG, e.toString());
        }
        // A missing or unreadable asset gives null, not an empty map.
        return null;
    }

    /**
     * 获取宿主应用名称
     *
     * @param ctx 上下文
     * @return 宿主应用名称
     */
    public static String getGamePackageName(Context ctx) {
        PackageManager packmanage = ctx.getPackageManager();
        ApplicationInfo appinfo = null;
        try {
            // Flags 0 are enough because only the basic ApplicationInfo is needed for the label.
            appinfo = packmanage.getApplicationInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            appinfo = null;
        }
        // Returns the app's display label, not its package name.
        return (String) packmanage.getApplicationLabel(appinfo);
    }

    @Keep
    public static void setDevInfo(ThirdParams devInfo) {
        Tools.devInfo = devInfo;
    }

    @Keep
    public static ThirdParams getDevInfo() {
        return devInfo;
    }
}
