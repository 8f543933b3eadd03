package com.ap.x.t.android.cache.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Process;
import android.text.TextUtils;

import com.ap.x.t.android.c.b.model.DownloadChunk;
import com.ap.x.t.android.cache.model.AppUtils;
import com.ap.x.t.components.SeprateDownloadService;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for chunk lists, errors, header values and the process layout. Multi-process mode is on
 * when the manifest runs SeprateDownloadService in a process of its own.
 */
public final class ChunkUtils {
    private static volatile String serviceProcess;

    public static String getErrorMessage(Throwable t) {
        return t == null ? null : t.toString();
    }

    /** Header values must be printable ASCII; other characters are sent URL-encoded. */
    public static String encodeValue(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            if ((c < 0x20 && c != '\t') || c > 0x7e) {
                try {
                    sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** True when a task stopped part-way (failed, paused or interrupted) and its file is there. */
    public static boolean checkDownloadedFile(int status, String savePath, String fileName) {
        return (status == -1 || status == -2 || status == -5) && !TextUtils.isEmpty(savePath)
                && !TextUtils.isEmpty(fileName) && new File(savePath, fileName).exists();
    }

    public static List<DownloadChunk> convertChunks(List chunks) {
        List<DownloadChunk> list = new ArrayList<>();
        for (Object chunk : chunks) {
            if (chunk instanceof DownloadChunk) {
                list.add((DownloadChunk) chunk);
            }
        }
        return list;
    }

    /** Chunk rows as stored (sub-chunks as rows of their own) back to host chunks with subChunks. */
    public static List<DownloadChunk> rebuildChunks(List rows) {
        List<DownloadChunk> all = convertChunks(rows);
        List<DownloadChunk> hosts = new ArrayList<>();
        for (DownloadChunk chunk : all) {
            if (chunk.getHostChunkIndex() < 0) {
                hosts.add(chunk);
            }
        }
        for (DownloadChunk chunk : all) {
            for (DownloadChunk host : hosts) {
                if (chunk.getHostChunkIndex() >= 0 && chunk.getHostChunkIndex() == host.chunkIndex) {
                    if (host.subChunks == null) {
                        host.subChunks = new ArrayList<>();
                    }
                    host.subChunks.add(chunk);
                }
            }
        }
        return hosts;
    }

    public static long sumDownloadedBytes(List<DownloadChunk> chunks) {
        long sum = 0;
        for (DownloadChunk chunk : chunks) {
            if (chunk.hasSubChunks()) {
                sum += sumDownloadedBytes(chunk.subChunks);
            } else {
                sum += chunk.getCurOffset() - chunk.startOffset;
            }
        }
        return sum;
    }

    /** The process the manifest gives SeprateDownloadService, if it is not the app's own. */
    private static String serviceProcess() {
        Context context = AppUtils.getContext();
        if (serviceProcess == null && context != null) {
            String name = "";
            try {
                ServiceInfo info = context.getPackageManager().getServiceInfo(
                        new ComponentName(context, SeprateDownloadService.class), 0);
                if (info.processName != null && !info.processName.equals(context.getApplicationInfo().processName)) {
                    name = info.processName;
                }
            } catch (Exception e) {
                // not declared: one process
            }
            serviceProcess = name;
        }
        return serviceProcess == null ? "" : serviceProcess;
    }

    public static boolean isMultiProcessEnabled() {
        return !TextUtils.isEmpty(serviceProcess());
    }

    public static boolean isServiceProcess() {
        if (!isMultiProcessEnabled()) {
            return false;
        }
        ActivityManager am = (ActivityManager) AppUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
                if (p.pid == Process.myPid()) {
                    return serviceProcess().equals(p.processName);
                }
            }
        }
        return false;
    }

    /** In the app process of a multi-process layout, the store lives in the service process. */
    public static boolean isRemote() {
        return isMultiProcessEnabled() && !isServiceProcess();
    }

    public static boolean isPersistent() {
        return !isRemote();
    }

    public static boolean shouldSyncChunks() {
        return isMultiProcessEnabled();
    }
}
