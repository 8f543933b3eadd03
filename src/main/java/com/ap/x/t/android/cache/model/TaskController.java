/*
 * Declares the per-task operations a download backend offers: start, stop, pause and resume by id;
 * lookups by url, name, tag or path; chunk bookkeeping such as saving, replacing and updating
 * progress, ranges and indexes; notification and foreground flags; and per-task listeners.
 * DownloadManager calls only some of them, mostly by task id. Its three search calls query both
 * DownloadStore controllers and merge the results.
 */
package com.ap.x.t.android.cache.model;

import android.app.Notification;

import com.ap.x.t.android.c.b.depend.DownloadCallback;
import com.ap.x.t.android.c.b.depend.DownloadNotificationListener;
import com.ap.x.t.android.c.b.depend.DownloadStatusListener;
import com.ap.x.t.android.c.b.depend.ProgressListener;
import com.ap.x.t.android.c.b.model.DownloadChunk;
import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.c.b.model.DownloadTaskHolder;

import java.util.List;

/**
 * DownloadManager reaches these through DownloadStatusCache.getStatusSink(id) and passes the task
 * id as the int argument. LocalDownloadManager runs them in this process, BinderDownloadManager in
 * the separate download service.
 */
public interface TaskController {
	void startById(int taskId);

	void stopById(int taskId);

	boolean isRunning(int taskId);

	void resume(int taskId);

	void remove(int taskId);

	void start();

	/**
	 * DownloadManager.findTasksByUrl calls this on both DownloadStore controllers and merges the
	 * two lists.
	 */
	List<DownloadInfo> findTasks(String url);

	void enqueueAll(List<String> urls);

	long getProgress(int taskId);

	int getStatus(int taskId);

	boolean isCompleted(int taskId);

	DownloadInfo getTaskInfo(int taskId);

	List<DownloadChunk> getItems(int taskId);

	DownloadInfo getTaskByUrl(String url, String saveParent);

	int addTaskByUrl(String url, String saveParent);

	/**
	 * DownloadManager.findTasksByName passes its name argument here as url.
	 */
	List<DownloadInfo> findTasksByName(String url);

	void retry(int taskId);

	void delete(int taskId);

	void cancel(int taskId);

	/**
	 * DownloadManager.cancelTask passes null here.
	 */
	void setCallback(int taskId, ProgressListener callback);

	/**
	 * Its result is returned unchanged by DownloadManager.enqueue.
	 */
	boolean enqueue(DownloadInfo info);

	void showNotification(int notifyId, Notification notification);

	void setFlags(boolean isForeground, boolean isFix);

	boolean isIdle();

	/**
	 * Queried on both DownloadStore controllers by DownloadManager.findTasksByTag.
	 */
	List<DownloadInfo> findTasksByTag(String tag);

	List<DownloadInfo> findTasksByPath(String url);

	void pauseTask(int taskId);

	/** Removes the listener setCallback gave. */
	void attachCallback(int taskId, ProgressListener listener);

	void bindTask(DownloadTaskHolder builder);

	void unbindTask(DownloadTaskHolder builder);

	boolean isPausedById(int taskId);

	/**
	 * DownloadManager.startAll calls this for one id only.
	 */
	void unpauseTask(int taskId);

	void stop();

	boolean isPaused();

	void update(DownloadInfo info);

	void saveItems(int taskId, List<DownloadChunk> items);

	/**
	 * On DownloadManager.stopTask's path, paused is false and the call comes after stopById.
	 */
	void setPaused(int taskId, boolean paused);

	int getPriority(int taskId);

	void saveItem(DownloadChunk item);

	boolean isEnqueued(DownloadInfo info);

	boolean isFinished(int taskId);

	void reset(int taskId);

	void setChunkProgress(int taskId, int chunkId, long progress);

	void setChunkRange(int taskId, int chunkId, int offset, long position);

	void updateChunkIndex(int taskId, int chunkId, int hostChunkId, int newIndex);

	boolean isTaskSupported(int taskId);

	void release();

	void replaceItems(int taskId, List<DownloadChunk> items);

	boolean hasActive();

	void setNotificationOptions(DownloadCallback option);

	void setPriority(int taskId, int resId);

	/**
	 * DownloadManager.getStatusAlias returns this value, while getExtra below backs
	 * DownloadManager.getStatusListener.
	 */
	DownloadNotificationListener getDetail(int taskId);

	void setDetail(int taskId, DownloadNotificationListener listener);

	DownloadStatusListener getExtra(int taskId);
}
