package com.ap.x.t.android.cache.model;

import com.ap.x.t.android.c.b.model.DownloadInfo;

import java.util.List;

/**
 * Takes back, once the store has loaded, the unfinished tasks of the groups it names.
 */
public interface TaskListener {
    List<Integer> getActiveGroupIds();

    void enqueueAll(List<DownloadInfo> infos);
}
