package com.ap.x.t.android.download.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.ap.x.t.android.c.b.depend.DownloadNotificationListener;
import com.ap.x.t.android.c.b.depend.DownloadStatusListener;
import com.ap.x.t.android.c.b.depend.ProgressListener;
import com.ap.x.t.android.c.b.exception.DownloadException;
import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.c.b.model.DownloadTaskHolder;
import com.ap.x.t.android.cache.model.AppUtils;
import com.ap.x.t.android.cache.model.TaskStore;
import com.ap.x.t.android.download.core.task.MainThreadHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the download tasks of this process. It keeps each task's holder (its info and listeners),
 * hands holders to the executor the subclass provides, and delivers the status messages the tasks
 * post to the holder's primary and (when the task notifies) tertiary listener on the main thread.
 * Tasks loaded from the store get a holder when first named.
 */
public abstract class TaskDispatcher implements MainThreadHandler.MessageCallback {
    /** Handler the tasks post their status messages to: what = status, arg1 = id, obj = error. */
    protected final Handler dispatcher = new MainThreadHandler(Looper.getMainLooper(), this);
    private final SparseArray<DownloadTaskHolder> holders = new SparseArray<>();

    public abstract void cancelTask(int id);

    public abstract void pauseTask(int id);

    public abstract boolean isTaskActive(int id);

    public abstract void enqueue(DownloadTaskHolder holder);

    public abstract List<Integer> getTaskIds();

    /** Stores a new task's info and runs it. */
    public final void download(DownloadTaskHolder holder) {
        DownloadInfo info = holder.downloadInfo;
        synchronized (holders) {
            holders.put(info.getId(), holder);
        }
        AppUtils.getTaskStore().exists(info);
        enqueue(holder);
    }

    private DownloadTaskHolder holder(int id) {
        synchronized (holders) {
            DownloadTaskHolder holder = holders.get(id);
            if (holder == null) {
                DownloadInfo info = AppUtils.getTaskStore().getTaskByKeyId(id);
                if (info != null) {
                    holder = new DownloadTaskHolder(info);
                    holders.put(id, holder);
                }
            }
            return holder;
        }
    }

    /** Runs the task again, continuing its file; a running or successful task is left alone. */
    public void start(int id) {
        DownloadTaskHolder holder = holder(id);
        if (holder != null && !isTaskActive(id) && holder.downloadInfo.getStatus() != -3) {
            enqueue(holder);
        }
    }

    public void resume(int id) {
        start(id);
    }

    public void retry(int id) {
        start(id);
    }

    public void stop(int id) {
        pause(id);
    }

    public void pause(int id) {
        pauseTask(id);
    }

    public void cancel(int id) {
        cancelTask(id);
    }

    /** Cancels the task and forgets its listeners. */
    public void remove(int id) {
        cancelTask(id);
        synchronized (holders) {
            holders.remove(id);
        }
    }

    /** Cancels the task, deletes its file and drops its record. */
    public void delete(int id) {
        DownloadInfo info = getTaskInfo(id);
        remove(id);
        if (info != null) {
            new File(info.savePath, info.name).delete();
        }
        AppUtils.getTaskStore().isCompleted(id);
    }

    public boolean isRunning(int id) {
        return isTaskActive(id);
    }

    public boolean isCompleted(int id) {
        DownloadInfo info = getTaskInfo(id);
        return info != null && info.getStatus() == -3;
    }

    public boolean isPaused(int id) {
        DownloadInfo info = getTaskInfo(id);
        return info != null && info.getStatus() == -2;
    }

    /** Runs again the known tasks of these URLs. */
    public void enqueueAll(List<String> urls) {
        List<Integer> ids = new ArrayList<>();
        synchronized (holders) {
            for (int i = 0; i < holders.size(); i++) {
                if (urls != null && urls.contains(holders.valueAt(i).downloadInfo.url)) {
                    ids.add(holders.keyAt(i));
                }
            }
        }
        for (int id : ids) {
            start(id);
        }
    }

    public DownloadInfo getTaskInfo(int id) {
        synchronized (holders) {
            DownloadTaskHolder holder = holders.get(id);
            if (holder != null) {
                return holder.downloadInfo;
            }
        }
        TaskStore store = AppUtils.getTaskStore();
        return store.getTaskByKeyId(id);
    }

    /** Sets the task's primary listener; null detaches it. */
    public void addListener(int id, ProgressListener listener) {
        DownloadTaskHolder holder = holder(id);
        if (holder != null) {
            holder.primaryListener = listener;
        }
    }

    public void removeListener(int id, ProgressListener listener) {
        DownloadTaskHolder holder = holder(id);
        if (holder != null && holder.primaryListener == listener) {
            holder.primaryListener = null;
        }
    }

    public DownloadNotificationListener getNotificationListener(int id) {
        DownloadTaskHolder holder = holder(id);
        return holder != null ? holder.progressListener : null;
    }

    public void setNotificationListener(int id, DownloadNotificationListener listener) {
        DownloadTaskHolder holder = holder(id);
        if (holder != null) {
            holder.progressListener = listener;
        }
    }

    public DownloadStatusListener getStatusListener(int id) {
        DownloadTaskHolder holder = holder(id);
        return holder != null ? holder.extraListener : null;
    }

    @Override
    public void onMessage(Message msg) {
        DownloadTaskHolder holder;
        synchronized (holders) {
            holder = holders.get(msg.arg1);
        }
        if (holder == null) {
            return;
        }
        DownloadInfo info = holder.downloadInfo;
        // The listeners get the task's info as it is now: a notice from before its end is dropped.
        if (info.isFinished() && info.getStatus() != msg.what) {
            return;
        }
        DownloadException e = (DownloadException) msg.obj;
        notify(holder.primaryListener, msg.what, info, e);
        if (info.hasSecondaryListener()) {
            notify(holder.tertiaryListener, msg.what, info, e);
        }
    }

    /** Same calls by status as TaskWorker makes to the secondary listener. */
    private static void notify(ProgressListener listener, int status, DownloadInfo info, DownloadException e) {
        if (listener == null) {
            return;
        }
        switch (status) {
            case 1:
                listener.onStart(info);
                break;
            case 2:
                listener.onCompleted(info);
                break;
            case 4:
                listener.onProgress(info);
                break;
            case 6:
                listener.onRetry(info);
                break;
            case -1:
                listener.onFailed(info, e);
                break;
            case -2:
                listener.onPaused(info);
                break;
            case -3:
                listener.onSuccessful(info);
                break;
            case -4:
                listener.onCanceled(info);
                break;
            case -6:
                listener.onCompletedWithError(info, e);
                break;
            default:
                break;
        }
    }
}
