/*
 * Routes each TaskController call either to a download service in another process, reached through
 * an AIDL binder, or to an in-process LocalDownloadManager. The binder field is set in
 * onServiceConnected and cleared in onServiceDisconnected; the constructor registers these
 * callbacks with the ServiceBinder. Every remote method checks binder first. When binder is null,
 * some methods fall back to the local manager and others do nothing and return false, 0 or null.
 * Every RemoteException is printed and swallowed, so callers get a default value instead of an
 * error. Listener stubs are kept in a map so that unregistering can pass the same stub object that
 * was registered.
 */
package com.ap.x.t.android.download.cache;

import android.app.Notification;
import android.os.IBinder;
import android.os.RemoteException;

import com.ap.x.t.android.c.b.depend.DownloadCallback;
import com.ap.x.t.android.c.b.depend.DownloadNotificationListener;
import com.ap.x.t.android.c.b.depend.DownloadStatusListener;
import com.ap.x.t.android.c.b.depend.IDownloadAidlListener;
import com.ap.x.t.android.c.b.depend.ProgressListener;
import com.ap.x.t.android.c.b.model.DownloadChunk;
import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.c.b.model.DownloadTaskHolder;
import com.ap.x.t.android.cache.model.AppUtils;
import com.ap.x.t.android.cache.model.DownloadManager;
import com.ap.x.t.android.cache.model.DownloadStatusCache;
import com.ap.x.t.android.cache.model.IDownloadAidlService;
import com.ap.x.t.android.cache.model.ServiceBinder;
import com.ap.x.t.android.cache.model.ServiceConnectionListener;
import com.ap.x.t.android.cache.model.TaskController;
import com.ap.x.t.android.cache.util.ChunkUtils;
import com.ap.x.t.android.cache.util.StubAdapters;
import com.ap.x.t.components.SeprateDownloadService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinderDownloadManager implements TaskController, ServiceConnectionListener {
    private static final String TAG = BinderDownloadManager.class.getSimpleName();
    /**
     * The service-connection callbacks write this field and every controller method reads it, so
     * volatile makes a new or cleared proxy visible across threads. Null means no service is
     * connected.
     */
    private volatile IDownloadAidlService binder;
    /**
     * Taken once at construction. bindTask, unbindTask, unpauseTask and stop use it directly and
     * do not need binder to be connected.
     */
    private ServiceBinder<SeprateDownloadService> serviceHolder = AppUtils.getSeparateServiceBinder();

    /**
     * The fallback for the methods that have a local path when binder is null. It is created with
     * LocalDownloadManager's default constructor, so it uses the ordinary service binder.
     */
    private TaskController localManager;
    /** The stub registered for each listener, so attachCallback removes that same stub. */
    private final Map<ProgressListener, IDownloadAidlListener> listenerStubs = new HashMap<>();

    public BinderDownloadManager() {
        this.localManager = new LocalDownloadManager();
        // Registering here means later connection events set or clear binder. Until the first
        // connection, every call takes the null-binder path.
        serviceHolder.setListener(this);
    }

    @Override
    public final void startById(int taskId) {
        // With no connected service this does nothing; there is no local fallback.
        if (binder != null) {
            try {
                binder.pauseTask(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void stopById(int taskId) {
        // With no binder, the stop goes to the local manager instead.
        if (binder == null) {localManager.stopById(taskId); return;}
        try {
            binder.resumeTask(taskId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean isRunning(int taskId) {
        if (binder != null) {
            try {
                return binder.isTaskRunning(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Reached both when no service is connected and when the remote call fails, so false
        // cannot tell a stopped task from an unreachable service.
        return false;
    }

    @Override
    public final void resume(int taskId) {
        if (binder != null) {
            try {
                binder.deleteTask(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void remove(int taskId) {
        if (binder != null) {
            try {
                binder.cancelTask(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void start() {
        if (binder != null) {
            try {
                binder.resumeAll();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final List<DownloadInfo> findTasks(String str) {
        if (binder != null) {
            try {
                return binder.getTasksByGroup(str);
            } catch (RemoteException e) {
                e.printStackTrace();
                // A failed remote call yields null, while a missing binder falls through to the
                // local lookup below. Callers must handle null.
                return null;
            }
        }
        return localManager.findTasks(str);
    }

    @Override
    public final void enqueueAll(List<String> urls) {
        if (binder != null) {
            try {
                // All urls go in one remote call, so a failure drops the whole batch and nothing
                // is retried locally.
                binder.setUrls(urls);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            localManager.enqueueAll(urls);
        }
    }

    @Override
    public final long getProgress(int taskId) {
        if (binder != null) {
            try {
                return binder.getTaskTotalBytes(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // 0 is returned both when there is no binder and when the remote call fails.
        return 0;
    }

    @Override
    public final int getStatus(int taskId) {
        if (binder != null) {
            try {
                return binder.getTaskStatus(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // No binder and a failed call both give 0, so a caller cannot tell them from a status
        // whose value is 0.
        return 0;
    }

    @Override
    public final boolean isCompleted(int taskId) {
        if (binder != null) {
            try {
                return binder.isTaskCompleted(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public final DownloadInfo getTaskInfo(int taskId) {
        if (binder != null) {
            try {
                return binder.getDownloadInfo(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }
        // Only a missing binder consults the local dispatcher; a remote failure above returns null
        // instead.
        return localManager.getTaskInfo(taskId);
    }

    @Override
    public final List<DownloadChunk> getItems(int taskId) {
        if (binder != null) {
            try {
                return binder.getChunks(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }
        return localManager.getItems(taskId);
    }

    @Override
    public final DownloadInfo getTaskByUrl(String url, String saveParent) {
        // The id is derived from url and saveParent by AppUtils.generateTaskId and then looked up
        // through getTaskInfo, which chooses the remote or local path.
        int taskId = AppUtils.generateTaskId(url, saveParent);
        return getTaskInfo(taskId);
    }

    @Override
    public final int addTaskByUrl(String url, String saveParent) {
        // Only computes the id. Nothing is registered with the service or the local store here.
        return AppUtils.generateTaskId(url, saveParent);
    }

    @Override
    public final List<DownloadInfo> findTasksByName(String url) {
        if (binder != null) {
            try {
                return binder.getTasksByUrl(url);
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }
        return localManager.findTasksByName(url);
    }
    @Override
    public final void retry(int taskId) {
        if (binder != null) {
            try {
                binder.retryTask(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else {
            // The local retry runs only when no service is connected; a failed remote retry is not
            // repeated locally.
            localManager.retry(taskId);
        }
    }

    @Override
    public final void delete(int mId) {
        if (binder != null) {
            try {
                binder.restartTask(mId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else {
            localManager.delete(mId);
        }
    }

    @Override
    public final void cancel(int taskId) {
        if (binder != null) {
            try {
                binder.cleanTask(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void setCallback(int mId, ProgressListener listener) {
        if (binder != null) {
            try {
                // The listener is wrapped as an AIDL stub so the service process can call back
                // into this one.
                IDownloadAidlListener stub = StubAdapters.wrapListener(listener, true);
                // attachCallback uses the same map, possibly from another thread, so both methods
                // touch it only while holding its lock.
                synchronized (listenerStubs) {
                    // Registering the same listener again replaces its earlier stub, so only the
                    // latest stub can later be removed.
                    listenerStubs.put(listener, stub);
                }
                binder.registerListener(mId, stub);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With a binder the service's answer is returned; false when the remote call fails.
     */
    @Override
    public final boolean enqueue(DownloadInfo info) {
        if (binder != null) {
            try {
                return binder.updateTaskInfo(info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return false;
        } else {
           // With no binder, the local manager's file check decides the result.
           return localManager.enqueue(info);
        }
    }

    @Override
    public final void showNotification(int notifyId, Notification notification) {
        if (binder != null){
            try {
                binder.showNotification(notifyId, notification);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else {
            localManager.showNotification(notifyId, notification);
        }
    }

    @Override
    public final void setFlags(boolean isForeground, boolean isFix) {
        if (binder != null) {
            try {
                binder.setForeground(isFix);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            localManager.setFlags(isForeground, isFix);
        }
    }

    @Override
    public final boolean isIdle() {
        // Answered from AppUtils in this process, whether or not a service is connected.
        return AppUtils.isDownloadIdle();
    }

    @Override
    public final List<DownloadInfo> findTasksByTag(String tag) {
        if (binder != null) {
            try {
                return binder.getTasksByName(tag);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else {
            return localManager.findTasksByTag(tag);
        }
        // Only a RemoteException reaches this line, because the local branch returns directly.
        return null;
    }

    @Override
    public final List<DownloadInfo> findTasksByPath(String url) {
        if (binder != null) {
            try {
                return binder.getTasksByTag(url);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // There is no local fallback: with no binder the result is null.
        return null;
    }

    @Override
    public final void pauseTask(int taskId) {
        if (binder != null) {
            try {
                binder.hideTask(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void attachCallback(int mId, ProgressListener listener) {
        if (binder != null) {
            try {
                IDownloadAidlListener stub;
                synchronized (listenerStubs) {
                    // Taking the stub out of the map drops this object's reference to it. For a
                    // listener that was never registered or was already removed, remove returns
                    // null, and that null is what is passed on.
                    stub = listenerStubs.remove(listener);
                }
                binder.unregisterCallback(mId, stub);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void bindTask(DownloadTaskHolder builder) {
        // Works through serviceHolder, so it does not depend on binder being connected. A null
        // builder is ignored.
        if (builder == null || serviceHolder == null) return;
        serviceHolder.bindBuilder(builder);
    }

    @Override
    public final void unbindTask(DownloadTaskHolder builder) {
        if (builder == null || serviceHolder == null) return;
        serviceHolder.unbindBuilder(builder);
    }

    @Override
    public final boolean isPausedById(int taskId) {
        if (binder != null) {
            try {
                return binder.isTaskValid(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public final void unpauseTask(int taskId) {
        if (serviceHolder != null) {
            // Calls the holder's startForeground with the task id, without any binder check.
            serviceHolder.startForeground(taskId);
        }
    }

    @Override
    public final void stop() {
        if (serviceHolder != null) {
            // Delegates to the holder's destroy. binder is not touched here; it is cleared only
            // when onServiceDisconnected runs.
            serviceHolder.destroy();
        }
    }

    @Override
    public final boolean isPaused() {
        if (binder != null) {
            try {
                return binder.isDownloading();
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        // A failed remote call returns false above; only a missing binder asks the local manager.
        return localManager.isPaused();
    }

    @Override
    public final void update(DownloadInfo info) {
    }

    @Override
    public final void saveItems(int mId, List<DownloadChunk> items) {
        if (binder != null) {
            try {
                binder.addChunks(mId, items);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void setPaused(int taskId, boolean paused) {
        if (binder != null) {
            try {
                binder.setTaskFlag(taskId, paused);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final int getPriority(int taskId) {
        if (binder != null) {
            try {
                return binder.getTaskProgress(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
                // -1 marks a failed remote call, as distinct from the value the local status cache
                // supplies when no binder is connected.
                return -1;
            }
        } else {
            // Without a service, the value comes from the process-wide DownloadStatusCache
            // singleton, the same source that LocalDownloadManager.getPriority reads.
            return DownloadStatusCache.getInstance().getLocalStatus(taskId);
        }
    }

    @Override
    public final void saveItem(DownloadChunk items) {
        if (binder != null) {
            try {
                binder.addChunk(items);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // Chunk writes take the local store path only while disconnected; a failed remote
            // write is not retried locally.
            localManager.saveItem(items);
        }
    }

    @Override
    public final boolean isEnqueued(DownloadInfo info) {
        if (binder != null) {
            try {
                return binder.addTaskInfo(info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            return localManager.isEnqueued(info);
        }
        return false;
    }

    @Override
    public final boolean isFinished(int taskId) {
        if (binder != null) {
            try {
                return binder.isTaskInterrupted(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            return localManager.isFinished(taskId);
        }
        return false;
    }

    @Override
    public final void reset(int taskId) {
        if (binder != null) {
            try {
                binder.disableTask(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            localManager.reset(taskId);
        }
    }

    @Override
    public final void setChunkProgress(int taskId, int chunkId, long progress) {
        if (binder != null) {
            try {
                binder.setChunkProgress(taskId, chunkId, progress);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            localManager.setChunkProgress(taskId, chunkId, progress);
        }
    }

    @Override
    public final void setChunkRange(int taskId, int chunkId, int offset, long position) {
        if (binder != null) {
            try {
                binder.setChunkRange(taskId, chunkId, offset, position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            localManager.setChunkRange(taskId, chunkId, offset, position);
        }
    }

    @Override
    public final void updateChunkIndex(int taskId, int chunkId, int hostChunkId, int newIndex) {
        if (binder != null) {
            try {
                binder.updateChunkIndex(taskId, chunkId, hostChunkId, newIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            localManager.updateChunkIndex(taskId, chunkId, hostChunkId, newIndex);
        }
    }

    @Override
    public final boolean isTaskSupported(int taskId) {
        if (binder != null) {
            try {
                return binder.isTaskSupported(taskId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            return localManager.isTaskSupported(taskId);
        }
        return false;
    }

    @Override
    public final void release() {
        if (binder != null) {
            try {
                binder.clearAll();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            localManager.release();
        }
    }

    @Override
    public final void replaceItems(int mId, List<DownloadChunk> items) {
        if (binder != null) {
            try {
                binder.replaceChunks(mId, items);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            localManager.replaceItems(mId, items);
        }
    }

    @Override
    public final boolean hasActive() {
        // True exactly while a service proxy is held, which is the same test that picks remote or
        // local paths throughout this class.
        return binder != null;
    }

    @Override
    public final void setNotificationOptions(final DownloadCallback option) {
        if (binder != null) {
            try {
                // The callback is wrapped for the remote side. With no binder nothing is
                // registered, unlike LocalDownloadManager, which adds it to AppUtils' process
                // callbacks.
                binder.registerProcessCallback(StubAdapters.wrapStatusListener(option));
                return;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void setPriority(int taskId, int resId) {
        if (binder != null) {
            try {
                binder.setTaskStatus(taskId, resId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
    }

    @Override
    public final DownloadNotificationListener getDetail(int taskId) {
        if (binder != null) {
            try {
                // The remote listener is wrapped back into a local DownloadNotificationListener.
                // No binder or a failed call gives null.
                return StubAdapters.wrapEventListener(binder.getTaskListener(taskId));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public final void setDetail(int taskId, DownloadNotificationListener sink) {
        if (binder != null) {
            try {
                binder.registerCallback(taskId, StubAdapters.wrapEventSink(sink));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final DownloadStatusListener getExtra(int taskId) {
        if (binder != null) {
            try {
                // The per-task binder from the service is adapted into a DownloadStatusListener.
                // Null covers both no binder and a failed call.
                return StubAdapters.wrapUriProvider(binder.getTaskBinder(taskId));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public final void onServiceConnected(IBinder service) {
        // asInterface turns the raw IBinder into the service interface. From this assignment on,
        // other threads see a non-null binder through the volatile field.
        this.binder = IDownloadAidlService.Stub.asInterface(service);
        // A process callback is registered only when ChunkUtils asks for chunk syncing.
        // setNotificationOptions sees the binder set just above, so the registration goes to the
        // service.
        if (ChunkUtils.shouldSyncChunks()) {
            this.setNotificationOptions(new DownloadCallback() {
                @Override
                public void onProcessStatus(int resId) {
                    DownloadManager.getInstance(AppUtils.getContext());
                    DownloadManager.startTask(resId);
                    List<DownloadChunk> ranges;
                    // Chunks are read from the controller DownloadStore returns for false,
                    // converted, and saved into the one it returns for true under the same id. A
                    // null list means there is nothing to copy.
                    ranges = DownloadStore.getController(false).getItems(resId);
                    if (ranges != null) {
                        ranges = ChunkUtils.convertChunks(ranges);
                        DownloadStore.getController(true).saveItems(resId, ranges);
                    }
                }
            });
        }
    }

    @Override
    public final void onServiceDisconnected() {
        // Clearing the proxy sends every later call down the null-binder path until the next
        // onServiceConnected.
        binder = null;
    }
}
