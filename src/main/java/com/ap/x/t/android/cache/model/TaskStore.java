/*
 * Declares storage for DownloadInfo task records and their DownloadChunk items. It covers lookups
 * of a task by id, or by an int paired with a status, a long or url strings; updates to task
 * status, progress and time; and saving, replacing, updating and listing chunks. It also covers
 * list queries by url, name or tag, existence checks, removal by id and clearAll. DownloadConfig
 * keeps an implementation in its taskStore field.
 */
package com.ap.x.t.android.cache.model;

import com.ap.x.t.android.c.b.model.DownloadChunk;
import com.ap.x.t.android.c.b.model.DownloadInfo;

import java.util.List;

public interface TaskStore {
	DownloadInfo getTaskByGroup(int i, int status);

	DownloadInfo getTaskById(int id);

	DownloadInfo getTaskByTime(int i, long v);

	DownloadInfo getTaskByPath(int i, long v);

	DownloadInfo getTaskByFile(int i, long v);

	DownloadInfo getTaskByKey(int i, long v, String url, String uri);

	DownloadInfo getTaskByIdAndTime(int i, long v);

	DownloadInfo getTaskByGroupId(int id);

	boolean exists(DownloadInfo info);
	
	void updateTask(DownloadInfo info);

	void updateTaskStatus(int id,int status, int v, int group);

	void updateTaskProgress(int id, int status, int v, long group);

	void saveItem(DownloadChunk chunk);

	void updateTaskTime(int id, int status, long progress);

	List<DownloadChunk> listItems(int idx);

	DownloadInfo getTaskByKeyId(int idx);

	void updateItem(DownloadChunk sub);

	DownloadInfo getTaskByStatus(int status);

	boolean isReady();

	List<DownloadInfo> listTasksByUrl(String group);

	boolean hasTask(int index);

	List<DownloadInfo> listTasksByName(String group);

	void removeTaskById(int index);

	List<DownloadInfo> listTasksByTag(String group);

	void saveItems(int index, List<DownloadChunk> items);

	DownloadInfo getTaskByIndex(int groupIndex);

	void replaceItems(int index, List<DownloadChunk> items);

	boolean isCompleted(int index);

	void clearAll();
}
