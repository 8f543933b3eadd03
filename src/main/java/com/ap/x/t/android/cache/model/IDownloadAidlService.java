/*
 * Declares the operations on tasks, chunks, listeners and the service notification that the
 * download service offers through its binder. Most of them take an int task id, the value that
 * AppUtils.generateTaskId or a configured DownloadCallback gives for a URL and directory. Every
 * method may throw RemoteException, as the binder contract requires. The nested Stub attaches the
 * implementing object to a descriptor, and asInterface finds that object again from an IBinder.
 */
package com.ap.x.t.android.cache.model;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.ap.x.t.android.c.b.depend.DownloadBinder;
import com.ap.x.t.android.c.b.depend.DownloadNotificationEventListener;
import com.ap.x.t.android.c.b.depend.IDownloadAidlListener;
import com.ap.x.t.android.c.b.depend.ProcessCallback;
import com.ap.x.t.android.c.b.model.DownloadChunk;
import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.c.b.model.DownloadTaskBinder;

import java.util.List;

/**
 * The separate download service's binder. BinderDownloadManager calls each method from the
 * TaskController method named in DownloadServiceBinder, which does it on the service's side;
 * enqueueTask hands a task over. The stub is an in-process binder: asInterface hands back the
 * object that lives in this process, or null.
 */
public interface IDownloadAidlService extends IInterface {
    void enqueueTask(DownloadTaskBinder task) throws RemoteException;

    void pauseTask(int id) throws RemoteException;

    void resumeTask(int id) throws RemoteException;

    boolean isTaskRunning(int id) throws RemoteException;

    void deleteTask(int id) throws RemoteException;

    void cancelTask(int id) throws RemoteException;

    void resumeAll() throws RemoteException;

    List<DownloadInfo> getTasksByGroup(String url) throws RemoteException;

    void setUrls(List<String> urls) throws RemoteException;

    long getTaskTotalBytes(int id) throws RemoteException;

    int getTaskStatus(int id) throws RemoteException;

    boolean isTaskCompleted(int id) throws RemoteException;

    DownloadInfo getDownloadInfo(int id) throws RemoteException;

    List<DownloadChunk> getChunks(int id) throws RemoteException;

    List<DownloadInfo> getTasksByUrl(String url) throws RemoteException;

    void retryTask(int id) throws RemoteException;

    void restartTask(int id) throws RemoteException;

    void cleanTask(int id) throws RemoteException;

    void registerListener(int id, IDownloadAidlListener listener) throws RemoteException;

    boolean updateTaskInfo(DownloadInfo info) throws RemoteException;

    void showNotification(int id, Notification notification) throws RemoteException;

    void setForeground(boolean isFix) throws RemoteException;

    List<DownloadInfo> getTasksByName(String tag) throws RemoteException;

    List<DownloadInfo> getTasksByTag(String url) throws RemoteException;

    void hideTask(int id) throws RemoteException;

    void unregisterCallback(int id, IDownloadAidlListener listener) throws RemoteException;

    boolean isTaskValid(int id) throws RemoteException;

    boolean isDownloading() throws RemoteException;

    /**
     * Lists of DownloadChunk may mix host chunks with sub-chunk rows; ChunkUtils.rebuildChunks
     * regroups such rows under their hosts.
     */
    void addChunks(int id, List<DownloadChunk> chunks) throws RemoteException;

    void setTaskFlag(int id, boolean flag) throws RemoteException;

    int getTaskProgress(int id) throws RemoteException;

    void addChunk(DownloadChunk chunk) throws RemoteException;

    boolean addTaskInfo(DownloadInfo info) throws RemoteException;

    boolean isTaskInterrupted(int id) throws RemoteException;

    void disableTask(int id) throws RemoteException;

    void setChunkProgress(int id, int chunkIndex, long offset) throws RemoteException;

    /**
     * hostChunkIndex names the host a sub-chunk belongs to; it matches that host's chunkIndex,
     * which is how rebuildChunks pairs them, while a host has a negative value.
     */
    void setChunkRange(int id, int chunkIndex, int hostChunkIndex, long offset) throws RemoteException;

    void updateChunkIndex(int id, int chunkIndex, int hostChunkIndex, int newIndex) throws RemoteException;

    boolean isTaskSupported(int id) throws RemoteException;

    void clearAll() throws RemoteException;

    void replaceChunks(int id, List<DownloadChunk> chunks) throws RemoteException;

    void registerProcessCallback(ProcessCallback callback) throws RemoteException;

    void setTaskStatus(int id, int status) throws RemoteException;

    DownloadNotificationEventListener getTaskListener(int id) throws RemoteException;

    void registerCallback(int id, DownloadNotificationEventListener listener) throws RemoteException;

    DownloadBinder getTaskBinder(int id) throws RemoteException;

    /**
     * Subclasses implement the interface methods; the Stub adds only the binder wiring.
     */
    abstract class Stub extends Binder implements IDownloadAidlService {
        /**
         * The key under which the constructor registers this object and asInterface looks it up;
         * both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.ap.x.t.android.socialbase.downloader.IDownloadAidlService";

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on this binder
            // returns it instead of null.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadAidlService asInterface(IBinder obj) {
            // A null binder gives null. A binder with nothing registered under DESCRIPTOR, such as
            // a proxy from another process, also gives null, since queryLocalInterface finds no
            // local object.
            return obj == null ? null : (IDownloadAidlService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so asBinder and asInterface lead back to the same
            // object.
            return this;
        }
    }
}
