package com.ap.x.t.android.downloader.core.constants;

/**
 * Column lists of the two tables, from which DownloadTable builds its statements: all columns in
 * binding order, then the key columns its update and delete statements select by.
 */
public final class DownloadTables {
    /** "downloader", in the order DownloadInfo.bindTo binds. */
    public static final String[] DOWNLOAD_TABLE_CREATE_SQL = {"_id", "url", "savePath", "tempPath", "name",
            "chunkCount", "status", "curBytes", "totalBytes", "eTag", "onlyWifi", "force", "retryCount", "extra",
            "mimeType", "title", "notificationEnable", "notificationVisibility", "isFirstDownload", "isFirstSuccess",
            "needHttpsToHttpRetry", "downloadTime", "packageName", "md5", "retryDelay", "curRetryTime",
            "retryDelayStatus", "defaultHttpServiceBackUp", "chunkRunnableReuse"};
    public static final String[] DOWNLOADER_TABLE_CREATE_POSTFIX = {"_id"};
    /** "downloadChunk", in the order DownloadDatabase.insertChunkStatement binds. */
    public static final String[] DOWNLOADER_CHUNK_TABLE_CREATE_SQL = {"_id", "chunkIndex", "startOffset",
            "curOffset", "endOffset", "chunkContentLen", "hostChunkIndex"};
    public static final String[] DOWNLOADER_CHUNK_TABLE_CREATE_POSTFIX = {"_id"};
}
