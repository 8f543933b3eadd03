package com.ap.x.t.android.cache.model;

import android.app.Notification;

import com.ap.x.t.android.c.b.depend.DownloadNotificationListener;
import com.ap.x.t.android.sdk.downloader.depend.DownloadServiceListener;
import com.ap.x.t.android.c.b.depend.DownloadStatusListener;
import com.ap.x.t.android.c.b.depend.ProgressListener;
import com.ap.x.t.android.c.b.model.DownloadChunk;
import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.c.b.model.DownloadTaskHolder;

import java.util.List;

/**
 * DownloadManager reaches these through DownloadStatusCache.findFallback(id) and passes the task
 * id as the int argument, even where that parameter is named status.
 */
public interface TaskController {
	int getKeyId(String tag, String alias);

	List<DownloadInfo> listTasks(String group);

	void pauseTasks();

	void setCallback(int index);

	void setTaskStatus(int index, int status);

	void updateTaskStatus(int id, int status, int v, int group);

	void updateTaskProgress(int id, int status, int v, long group);

	void updateTaskTime(int id, int status, long progress);

	void startForeground(int id, Notification notification);

	/**
	 * DownloadManager.setCallback passes the task id first and the listener second.
	 */
	void getTaskByKey(int status, ProgressListener callback);

	void setNotificationListener(int index, DownloadNotificationListener listener);

	void saveItems(int index, List<DownloadChunk> items);

	/**
	 * On DownloadManager.stopTask's path, isStop is false and the call comes after useProxy.
	 */
	void findMatches(int index, boolean isStop);

	void setServiceListener(DownloadServiceListener listener);

	void saveItem(DownloadChunk chunk);

	void addTask(DownloadTaskHolder task);

	void enqueueAll(List<String> groupNames);

	void setForegroundState(boolean enabled, boolean force);

	/**
	 * Its result is exactly what DownloadManager.enqueue returns.
	 */
	boolean cacheIfAbsent(DownloadInfo info);

	DownloadInfo findTask(String url, String savePath);

	/**
	 * This is queried on both factory controllers, and the two lists are merged by
	 * DownloadStatusCache.mergeTasks.
	 */
	List<DownloadInfo> listTasksByUrl(String group);

	void useProxy(int status);

	void removeProgressListener(int index, ProgressListener listener);

	void replaceItems(int index, List<DownloadChunk> items);

	void updateTask(DownloadInfo info);

	void removeTask(DownloadTaskHolder task);

	boolean isInitialized();

	List<DownloadInfo> listTasksByName(String group);

	void startTasks();

	boolean shouldContinue(int index);

	boolean exists(DownloadInfo info);

	List<DownloadInfo> listTasksByTag(String group);

	void handleRedirect(int index);

	boolean isServiceConnected();

	void ensureStore();

	void getUpdatedAt(int index);

	long getTimestamp(int index);

	boolean isForeground();

	int getTaskStatus(int index);

	boolean isHidden(int index);

	/**
	 * DownloadManager.getTaskExtra and findTask call this with a task id and return its result
	 * unchanged.
	 */
	DownloadInfo getStatus(int status);

	List<DownloadChunk> listItems(int index);

	void getBeanId(int index);

	void getValue(int index);

	void log(int index);

	void deletePart(int index);

	void deleteRecursively(int index);

	boolean isCompleted(int index);

	int getDepth(int index);

	boolean hasTask(int index);

	void writeMeta(int index);

	boolean isPaused(int index);

	DownloadNotificationListener getNotificationListener(int index);

	DownloadStatusListener getStatusListener(int index);
}
