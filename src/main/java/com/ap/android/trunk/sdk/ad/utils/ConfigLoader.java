/*
 * installAPP picks the apk's uri by API level, marks it as a package archive and starts the system
 * installer from any context. A failure to start is only logged, so the caller gets no result.
 */
package com.ap.android.trunk.sdk.ad.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.io.File;

/**
 * 下载文件相关操作：打开系统安装器安装 apk
 */
public final class ConfigLoader {
    private static final String TAG = "ConfigLoader";
    /**
     * 与 AndroidManifest.xml 中 FileProvider 的 authorities 后缀一致
     */
    private static final String PROVIDER_SUFFIX = ".appic.fileprovider";

    /**
     * API 24 及以上通过 FileProvider 的 content uri 交给安装器，以下直接使用文件 uri
     */
    public static void installAPP(Context context, File apkFile) {
        LogUtils.i(TAG, "install apk: " + apkFile.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            // getUriForFile throws IllegalArgumentException when no provider path covers apkFile;
            // that is outside the try, so it reaches the caller.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + PROVIDER_SUFFIX, apkFile);
            // Without this grant the installer cannot read the content uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
    }
}
