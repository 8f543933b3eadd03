package com.ap.x.t.android.download.cache;

import com.ap.x.t.android.cache.model.TaskController;
import com.ap.x.t.android.cache.util.ChunkUtils;

/**
 * The two task controllers. getController(false) runs tasks in this process. getController(true)
 * is the separate download service's side: in the app process of a multi-process layout it talks
 * to that service over its binder, in the service process it is the service's own local
 * controller, and with one process it is the same controller as getController(false).
 */
public final class DownloadStore {
    private static TaskController local;
    private static TaskController separate;

    public static synchronized TaskController getController(boolean remote) {
        if (local == null) {
            local = new LocalDownloadManager();
        }
        if (!remote || !ChunkUtils.isMultiProcessEnabled()) {
            return local;
        }
        if (separate == null) {
            separate = ChunkUtils.isServiceProcess() ? new LocalDownloadManager(true) : new BinderDownloadManager();
        }
        return separate;
    }
}
