/*
 * Serves TaskController calls inside the current process, splitting them among three objects. A
 * TaskDispatcher handles running tasks and listeners, a TaskStore holds persisted task and chunk
 * records, and a ServiceBinder handles foreground notifications and task binding. All three come
 * from AppUtils at construction; the constructor flag picks the separate-process service binder
 * instead of the ordinary one. Methods using the dispatcher or the service binder check for null
 * and return false, 0 or null, while most TaskStore calls assume a non-null store. A few calls go
 * to DownloadStatusCache, DownloadLogger or AppUtils' process callbacks instead.
 */
package com.ap.x.t.android.download.cache;

import android.app.Notification;
import android.text.TextUtils;

import com.ap.x.t.android.c.b.depend.DownloadCallback;
import com.ap.x.t.android.c.b.depend.DownloadNotificationListener;
import com.ap.x.t.android.c.b.depend.DownloadStatusListener;
import com.ap.x.t.android.c.b.depend.ProgressListener;
import com.ap.x.t.android.c.b.exception.DownloadException;
import com.ap.x.t.android.download.core.monitor.DownloadErrorReporter;
import com.ap.x.t.android.c.b.logger.DownloadLogger;
import com.ap.x.t.android.c.b.model.DownloadChunk;
import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.c.b.model.DownloadTaskHolder;
import com.ap.x.t.android.cache.model.AppUtils;
import com.ap.x.t.android.cache.model.DownloadStatusCache;
import com.ap.x.t.android.cache.model.ServiceBinder;
import com.ap.x.t.android.cache.model.TaskController;
import com.ap.x.t.android.cache.model.TaskStore;
import com.ap.x.t.android.cache.util.ChunkUtils;

import java.util.ArrayList;
import java.util.List;

public final class LocalDownloadManager implements TaskController {

	private final TaskDispatcher taskStore;
	private final TaskStore taskDao;
	/**
	 * This is the ordinary service binder by default, or the separate-process one when the class
	 * is constructed with true. When it is null, notification calls do nothing and bindTask
	 * reports an error.
	 */
	private final ServiceBinder serviceHolder;

	public LocalDownloadManager() {
		// BinderDownloadManager builds its fallback through this constructor, so that fallback
		// uses the ordinary service binder.
		this(false);
	}

	public LocalDownloadManager(boolean isSingleTask) {
		this.taskStore = AppUtils.getTaskDispatcher();
		this.taskDao = AppUtils.getTaskStore();
		if (!isSingleTask)
			serviceHolder = AppUtils.getServiceBinder();
		else
			serviceHolder = AppUtils.getSeparateServiceBinder();
	}

	@Override
	public final void startById(int taskId) {
		if (taskStore != null) {
			taskStore.start(taskId);
		}
	}

	@Override
	public final void stopById(int taskId) {
		if (taskStore != null) {
			taskStore.stop(taskId);
		}
	}

	@Override
	public final boolean isRunning(int taskId) {
		if (taskStore != null) {
			return taskStore.isRunning(taskId);
		}
		return false;
	}

	@Override
	public final void resume(int taskId) {
		if (taskStore != null) {
			taskStore.resume(taskId);
		}
	}

	@Override
	public final void remove(int taskId) {
		if (taskStore != null) {
			taskStore.remove(taskId);
		}

	}

	@Override
	public final void start() {
		if (taskStore != null) {
			// Starts each id the dispatcher lists, one call per id. A null id list starts nothing.
			List<Integer> s = taskStore.getTaskIds();
			if (s != null) {
				for (int mId : s) {
					taskStore.start(mId);
				}
			}
		}
	}

	@Override
	public final List<DownloadInfo> findTasks(String str) {
		if (taskDao != null) {
			return taskDao.listTasksByUrl(str);
		}
		return null;
	}

	@Override
	public final void enqueueAll(List<String> urls) {
		if (taskStore != null) {
			taskStore.enqueueAll(urls);
		}
	}

	@Override
	public final long getProgress(int taskId) {
		if (taskDao == null)
			return 0;
		DownloadInfo info = taskDao.getTaskByKeyId(taskId);
		if (info == null)
			return 0;
		// With zero or one chunk, the task's own byte counter is the answer. Otherwise the chunk
		// records are summed, but only if their count matches chunkCount. For example, chunkCount
		// 3 with 3 stored chunks sums all three, while 2 stored chunks gives 0 rather than a
		// partial total.
		int len = info.chunkCount;
		if (len <= 1) {
			return info.getCurBytes();
		}
		List<DownloadChunk> chunks = taskDao.listItems(taskId);
		if (chunks != null && chunks.size() == len) {
			return ChunkUtils.sumDownloadedBytes(chunks);
		}
		return 0;
	}

	@Override
	public final int getStatus(int taskId) {
		if (taskStore == null)
			return 0;
		// Status comes from the dispatcher's in-memory info, not from the TaskStore. An unknown id
		// gives 0.
		DownloadInfo downloadInfo = taskStore.getTaskInfo(taskId);
		if (downloadInfo != null) {
			return downloadInfo.getStatus();
		}
		return 0;
	}

	@Override
	public final boolean isCompleted(int taskId) {
		if (taskStore != null) {
			return taskStore.isCompleted(taskId);
		}
		return false;
	}

	@Override
	public final DownloadInfo getTaskInfo(int taskId) {
		if (taskStore != null) {
			return taskStore.getTaskInfo(taskId);
		}
		return null;
	}

	@Override
	public final List<DownloadChunk> getItems(int taskId) {
		return taskDao.listItems(taskId);
	}

	@Override
	public final DownloadInfo getTaskByUrl(String url, String saveParent) {
		// Uses the same id derivation as addTaskByUrl, then looks the task up in the dispatcher
		// through getTaskInfo.
		int taskId = AppUtils.generateTaskId(url, saveParent);
		return getTaskInfo(taskId);
	}

	@Override
	public final int addTaskByUrl(String url, String saveParent) {
		return AppUtils.generateTaskId(url, saveParent);
	}

	@Override
	public final List<DownloadInfo> findTasksByName(String url) {
		if (taskDao != null) {
			return taskDao.listTasksByName(url);
		}
		return null;
	}

	@Override
	public final void retry(int taskId) {
		if (taskStore != null) {
			taskStore.retry(taskId);
		}
	}

	@Override
	public final void delete(int mId) {
		if (taskStore != null) {
			taskStore.delete(mId);
		}
	}

	@Override
	public final void cancel(int taskId) {
		if (taskStore != null) {
			taskStore.cancel(taskId);
		}
	}

	@Override
	public final void setCallback(int mId, ProgressListener callback) {
		if (taskStore != null) {
			taskStore.addListener(mId, callback);
		}
	}

	@Override
	public final boolean enqueue(DownloadInfo info) {
		if (info == null)
			return false;

		// The file check uses status, save path and name. A false result is returned without
		// retrying; a true result retries the task through this manager's retry and then returns
		// true.
		boolean bool = ChunkUtils.checkDownloadedFile(info.getStatus(), info.savePath, info.name);
		if (!bool)
			return bool;
		retry(info.getId());
		return bool;

	}

	@Override
	public final void showNotification(int notifyId, Notification notification) {
		if (serviceHolder != null) {
			serviceHolder.notifyForeground(notifyId, notification);
		}
	}

	@Override
	public final void setFlags(boolean isForeground, boolean isFix) {
		if (serviceHolder != null) {
			serviceHolder.setForeground(isFix);
		}
	}

	@Override
	public final boolean isIdle() {
		return AppUtils.isDownloadIdle();
	}

	@Override
	public final List<DownloadInfo> findTasksByTag(String tag) {
		if (taskDao != null) {
			return taskDao.listTasksByTag(tag);
		}
		return null;
	}

	@Override
	public final List<DownloadInfo> findTasksByPath(String url) {
		if (taskStore != null) {
			// A null or empty path returns null, not an empty list. Otherwise tasks match by
			// exact, case-sensitive equality with groupKey, so "a" does not match "A".
			if (TextUtils.isEmpty(url))
				return null;
			List<DownloadInfo> result = new ArrayList<>();
			for (Integer id : taskStore.getTaskIds()) {
				DownloadInfo info = taskStore.getTaskInfo(id);
				if (info != null && url.equals(info.groupKey))
					result.add(info);
			}
			return result;
		}
		return null;
	}

	@Override
	public final void pauseTask(int taskId) {
		if (taskStore != null) {
			taskStore.pause(taskId);
		}
	}

	@Override
	public final void attachCallback(int mId, ProgressListener listener) {
		if (taskStore != null) {
			taskStore.removeListener(mId, listener);
		}
	}

	@Override
	public final void bindTask(DownloadTaskHolder builder) {
		if (serviceHolder != null) {
			serviceHolder.bindBuilder(builder);
		} else {
			// Without a service binder, the task is reported as failed with code 1003 to the
			// builder's network listener, together with the task status, or 0 when no info is
			// attached. A null builder is dropped silently.
			if (builder != null)
				DownloadErrorReporter.report(builder.networkListener, builder.downloadInfo, new DownloadException(1003, "downloadServiceHandler is null"),
						builder.downloadInfo != null ? builder.downloadInfo.getStatus() : 0);
		}
	}

	@Override
	public final void unbindTask(DownloadTaskHolder builder) {
		if (serviceHolder != null)
			serviceHolder.unbindBuilder(builder);
	}

	@Override
	public final boolean isPausedById(int taskId) {
		if (taskStore != null) {
			return taskStore.isPaused(taskId);
		}
		return false;
	}

	@Override
	public final void unpauseTask(int taskId) {
		DownloadLogger.setLogLevel(taskId);
	}

	@Override
	public final boolean isPaused() {
		return taskDao.isReady();
	}

	@Override
	public final void update(DownloadInfo info) {
		taskDao.updateTask(info);
	}

	@Override
	public final void saveItems(int mId, List<DownloadChunk> items) {
		taskDao.saveItems(mId, items);
	}

	@Override
	public final void setPaused(int taskId, boolean paused) {
		// Stored in the process-wide DownloadStatusCache, which getPriority reads back through
		// getLocalStatus.
		DownloadStatusCache.getInstance().putStatus(taskId, paused);
	}

	@Override
	public final int getPriority(int taskId) {
		return DownloadStatusCache.getInstance().getLocalStatus(taskId);
	}

	@Override
	public final void saveItem(DownloadChunk items) {
		taskDao.saveItem(items);
	}

	@Override
	public final boolean isEnqueued(DownloadInfo info) {
		return taskDao.exists(info);
	}

	@Override
	public final boolean isFinished(int taskId) {
		return taskDao.hasTask(taskId);
	}

	@Override
	public final void reset(int taskId) {
		taskDao.removeTaskById(taskId);
	}

	@Override
	public final void setChunkProgress(int taskId, int chunkId, long progress) {
		taskDao.updateTaskTime(taskId, chunkId, progress);
	}

	@Override
	public final void setChunkRange(int taskId, int chunkId, int offset, long position) {
		taskDao.updateTaskProgress(taskId, chunkId, offset, position);
	}

	@Override
	public final void updateChunkIndex(int taskId, int chunkId, int hostChunkId, int newIndex) {
		taskDao.updateTaskStatus(taskId, chunkId, hostChunkId, newIndex);
	}

	@Override
	public final boolean isTaskSupported(int taskId) {
		return taskDao.isCompleted(taskId);
	}

	@Override
	public final void release() {
		taskDao.clearAll();
	}

	@Override
	public final void replaceItems(int mId, List<DownloadChunk> items) {
		taskDao.replaceItems(mId, items);
	}

	@Override
	public final boolean hasActive() {
		// A local manager never holds a service connection, so this is constant false.
		return false;
	}

	@Override
	public final void setNotificationOptions(final DownloadCallback option) {
		// Adds to AppUtils' shared callback list, which setPriority walks.
		AppUtils.addProcessCallback(option);
	}

	@Override
	public final void setPriority(int taskId, int resId) {
		if (AppUtils.getProcessCallbacks() != null) {
			// Callbacks fire only for taskId 1. For example, setPriority(1, 7) calls
			// onProcessStatus(7) on each non-null callback, while setPriority(2, 7) notifies none.
			if (taskId == 1) {
				for (DownloadCallback callback : AppUtils.getProcessCallbacks()) {
					if (callback != null)
						callback.onProcessStatus(resId);
				}
			}
		}
	}

	@Override
	public final DownloadNotificationListener getDetail(int taskId) {
		if (taskStore != null) {
			// The dispatcher holds notification listeners per task; setDetail stores what this
			// returns. An unknown id or a null dispatcher gives null.
			return taskStore.getNotificationListener(taskId);
		}
		return null;
	}

	@Override
	public final void setDetail(int taskId, DownloadNotificationListener builder) {
		if (taskStore != null) {
			taskStore.setNotificationListener(taskId, builder);
		}
	}

	@Override
	public final DownloadStatusListener getExtra(int taskId) {
		if (taskStore != null) {
			return taskStore.getStatusListener(taskId);
		}
		return null;
	}

	@Override
	public final void stop() {
	}
}
