/*
 * Carries out, in the download service process, the calls that arrive over IDownloadAidlService.
 * Apart from enqueueTask, which goes to the app's task dispatcher, every call looks up the
 * controller through DownloadStore.getController(true) and forwards its arguments. In the service
 * process that controller is the service's own LocalDownloadManager, and with one process it is
 * the plain local controller, so no task state lives here. The only state kept is the listener
 * map, which lets unregisterCallback hand back the wrapper made at registration. Task configs,
 * listeners and returned detail objects are converted through StubAdapters on the way in or out.
 */
package com.ap.x.t.android.download.cache;

import android.app.Notification;

import com.ap.x.t.android.c.b.depend.DownloadBinder;
import com.ap.x.t.android.c.b.depend.DownloadNotificationEventListener;
import com.ap.x.t.android.c.b.depend.IDownloadAidlListener;
import com.ap.x.t.android.c.b.depend.ProcessCallback;
import com.ap.x.t.android.c.b.depend.ProgressListener;
import com.ap.x.t.android.c.b.model.DownloadChunk;
import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.c.b.model.DownloadTaskBinder;
import com.ap.x.t.android.c.b.model.DownloadTaskHolder;
import com.ap.x.t.android.cache.model.AppUtils;
import com.ap.x.t.android.cache.model.IDownloadAidlService;
import com.ap.x.t.android.cache.model.TaskController;
import com.ap.x.t.android.cache.util.StubAdapters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The separate download service's side of IDownloadAidlService: each call does what the
 * BinderDownloadManager method that sends it (named in the comment) does, on the service's own
 * controller.
 */
public final class DownloadServiceBinder extends IDownloadAidlService.Stub {
    /** Listener wrappers by the binder they wrap, so unregisterCallback finds the one registered. */
    private final Map<IDownloadAidlListener, ProgressListener> listeners = new HashMap<>();

    /**
     * The controller is looked up on every call and not cached here. DownloadStore builds it
     * lazily under its own lock, so the first call through this binder may be the one that creates
     * it.
     */
    private static TaskController controller() {
        return DownloadStore.getController(true);
    }

    @Override
    public void enqueueTask(DownloadTaskBinder task) {
        // The binder form is turned back into a holder. A null holder, or one without
        // DownloadInfo, is dropped, and the caller is not told, since the method returns nothing.
        DownloadTaskHolder holder = StubAdapters.toSessionConfig(task);
        if (holder != null && holder.downloadInfo != null) {
            // This goes to the task dispatcher rather than the controller, so the task is recorded
            // and run by the dispatcher of the process this binder lives in.
            AppUtils.getTaskDispatcher().download(holder);
        }
    }

    @Override
    public void pauseTask(int id) { // startById
        // Each AIDL method here reaches the controller method named in its trailing comment, which
        // need not share its name. Here pauseTask reaches startById. Keep each pairing as it is
        // when renaming either side.
        controller().startById(id);
    }

    @Override
    public void resumeTask(int id) { // stopById
        controller().stopById(id);
    }

    @Override
    public boolean isTaskRunning(int id) { // isRunning
        return controller().isRunning(id);
    }

    @Override
    public void deleteTask(int id) { // resume
        controller().resume(id);
    }

    @Override
    public void cancelTask(int id) { // remove
        controller().remove(id);
    }

    @Override
    public void resumeAll() { // start
        controller().start();
    }

    @Override
    public List<DownloadInfo> getTasksByGroup(String url) { // findTasks
        return controller().findTasks(url);
    }

    @Override
    public void setUrls(List<String> urls) { // enqueueAll
        controller().enqueueAll(urls);
    }

    @Override
    public long getTaskTotalBytes(int id) { // getProgress
        return controller().getProgress(id);
    }

    @Override
    public int getTaskStatus(int id) { // getStatus
        return controller().getStatus(id);
    }

    @Override
    public boolean isTaskCompleted(int id) { // isCompleted
        return controller().isCompleted(id);
    }

    @Override
    public DownloadInfo getDownloadInfo(int id) { // getTaskInfo
        return controller().getTaskInfo(id);
    }

    @Override
    public List<DownloadChunk> getChunks(int id) { // getItems
        return controller().getItems(id);
    }

    @Override
    public List<DownloadInfo> getTasksByUrl(String url) { // findTasksByName
        return controller().findTasksByName(url);
    }

    @Override
    public void retryTask(int id) { // retry
        controller().retry(id);
    }

    @Override
    public void restartTask(int id) { // delete
        controller().delete(id);
    }

    @Override
    public void cleanTask(int id) { // cancel
        controller().cancel(id);
    }

    @Override
    public void registerListener(int id, IDownloadAidlListener listener) { // setCallback
        // A new wrapper is made on every registration, even for a null listener.
        ProgressListener wrapper = StubAdapters.wrapTransferListener(listener);
        if (listener != null) {
            // The map is guarded because binder calls can arrive on several binder threads at
            // once.
            synchronized (listeners) {
                // Registering the same listener again replaces its stored wrapper, so only the
                // latest wrapper can later be unregistered.
                listeners.put(listener, wrapper);
            }
        }
        // The controller gets the wrapper even when listener was null. Such a null-listener
        // wrapper is never stored, so it can't be unregistered.
        controller().setCallback(id, wrapper);
    }

    @Override
    public boolean updateTaskInfo(DownloadInfo info) { // enqueue
        return controller().enqueue(info);
    }

    @Override
    public void showNotification(int id, Notification notification) { // showNotification
        controller().showNotification(id, notification);
    }

    @Override
    public void setForeground(boolean isFix) { // setFlags
        // Both controller flags receive the same value.
        controller().setFlags(isFix, isFix);
    }

    @Override
    public List<DownloadInfo> getTasksByName(String tag) { // findTasksByTag
        return controller().findTasksByTag(tag);
    }

    @Override
    public List<DownloadInfo> getTasksByTag(String url) { // findTasksByPath
        return controller().findTasksByPath(url);
    }

    @Override
    public void hideTask(int id) { // pauseTask
        controller().pauseTask(id);
    }

    @Override
    public void unregisterCallback(int id, IDownloadAidlListener listener) { // attachCallback
        ProgressListener wrapper;
        synchronized (listeners) {
            // The wrapper is removed before the controller call, so a second unregister of the
            // same listener finds nothing and stops here.
            wrapper = listeners.remove(listener);
        }
        if (wrapper != null) {
            // The controller gets back the very wrapper it was given in registerListener, not a
            // new one. A listener that was never registered does not reach the controller.
            controller().attachCallback(id, wrapper);
        }
    }

    @Override
    public boolean isTaskValid(int id) { // isPausedById
        return controller().isPausedById(id);
    }

    @Override
    public boolean isDownloading() { // isPaused
        return controller().isPaused();
    }

    @Override
    public void addChunks(int id, List<DownloadChunk> chunks) { // saveItems
        controller().saveItems(id, chunks);
    }

    @Override
    public void setTaskFlag(int id, boolean flag) { // setPaused
        controller().setPaused(id, flag);
    }

    @Override
    public int getTaskProgress(int id) { // getPriority
        return controller().getPriority(id);
    }

    @Override
    public void addChunk(DownloadChunk chunk) { // saveItem
        controller().saveItem(chunk);
    }

    @Override
    public boolean addTaskInfo(DownloadInfo info) { // isEnqueued
        return controller().isEnqueued(info);
    }

    @Override
    public boolean isTaskInterrupted(int id) { // isFinished
        return controller().isFinished(id);
    }

    @Override
    public void disableTask(int id) { // reset
        controller().reset(id);
    }

    @Override
    public void setChunkProgress(int id, int chunkIndex, long offset) {
        controller().setChunkProgress(id, chunkIndex, offset);
    }

    @Override
    public void setChunkRange(int id, int chunkIndex, int hostChunkIndex, long offset) {
        controller().setChunkRange(id, chunkIndex, hostChunkIndex, offset);
    }

    @Override
    public void updateChunkIndex(int id, int chunkIndex, int hostChunkIndex, int newIndex) {
        controller().updateChunkIndex(id, chunkIndex, hostChunkIndex, newIndex);
    }

    @Override
    public boolean isTaskSupported(int id) {
        return controller().isTaskSupported(id);
    }

    @Override
    public void clearAll() { // release
        controller().release();
    }

    @Override
    public void replaceChunks(int id, List<DownloadChunk> chunks) { // replaceItems
        controller().replaceItems(id, chunks);
    }

    @Override
    public void registerProcessCallback(ProcessCallback callback) { // setNotificationOptions
        // The AIDL callback is wrapped into the controller's own type before the controller stores
        // it.
        controller().setNotificationOptions(StubAdapters.wrapProcessCallback(callback));
    }

    @Override
    public void setTaskStatus(int id, int status) { // setPriority
        controller().setPriority(id, status);
    }

    @Override
    public DownloadNotificationEventListener getTaskListener(int id) { // getDetail
        // The controller's detail object is wrapped so it can travel back across the binder as a
        // DownloadNotificationEventListener.
        return StubAdapters.wrapEventSink(controller().getDetail(id));
    }

    @Override
    public void registerCallback(int id, DownloadNotificationEventListener listener) { // setDetail
        controller().setDetail(id, StubAdapters.wrapEventListener(listener));
    }

    @Override
    public DownloadBinder getTaskBinder(int id) { // getExtra
        // The controller's extra object is wrapped into a DownloadBinder for the reply.
        return StubAdapters.wrapUriBuilder(controller().getExtra(id));
    }
}
