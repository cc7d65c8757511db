/*
 * Service-side implementation of the download interface that the list screen's commands reach.
 * Each call finds its task in the service's download list by checksum and then starts, pauses,
 * removes or queues it. State is saved through DownloadTaskStore, and changes are reported back
 * through the listener stored by setCallback. Only onTaskAdded locks the shared list.
 */
package com.nd.android.pandareader.download;

import android.os.RemoteException;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.ndb.magazine.MagazineStore;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.httpclient.NetworkClient;

import java.io.File;

final class DownloadServiceCallback extends DownloadServiceStub
{
	@Override
	public final void setCallback(DownloadListener callback)
	{
		service.callback = callback;
	}

	/**
	 * Starts the task found by checksum with the final flag false; retryCount is not read, and a
	 * checksum with no task passes null to startTask.
	 */
	@Override
	public final void onTaskWaiting(int retryCount, String checkSum)
	{
		LogUtils.debug();
		LogUtils.error("notifyWaitTask");
		DownloadData task = DownloadManagerService.findById(checkSum,
				service.downloadList);
		DownloadManagerService.startTask(service, ApplicationInit.appContext,
				service.downloadList, service.downloader, task, false);
	}

	/**
	 * Marks the found task paused: taskMode becomes 3, the downloader is set as result handler for
	 * the task's id, priority becomes 1 and is saved, and the listener gets onPaused.
	 */
	@Override
	public final void onTaskStarted(int retryCount, String checkSum)
			throws RemoteException
	{
		DownloadData task = DownloadManagerService.findById(checkSum,
				service.downloadList);
		if (task != null)
		{
			service.taskMode = 3;
			NetworkClient.getInstance();
			NetworkClient.setResultHandler(task.getTaskId(),
					service.downloader);
			task.setPriority(1);
			DownloadTaskStore.updateTask(ApplicationInit.appContext, task);
			if (service.callback != null)
			{
				service.callback.onPaused(task.getRetryCount(), task.getChecksum());
			}
		}
	}

	/**
	 * A task with priority 0 is not removed here: taskMode becomes 1 and the downloader is set as
	 * the handler for its id. Any other task is dropped from the list and the store. Its temp file
	 * is deleted, for example "/sdcard/a.epub.temp" for save path "/sdcard/a.epub", and the
	 * listener gets removeTask.
	 */
	@Override
	public final void onTaskRemoved(int sourceId, String checkSum)
			throws RemoteException
	{
		DownloadData task = DownloadManagerService.findById(checkSum,
				service.downloadList);
		if (task != null)
		{
			if (task.getPriority() == 0)
			{
				service.taskMode = 1;
				NetworkClient.getInstance();
				NetworkClient.setResultHandler(task.getTaskId(),
						service.downloader);
			}
			else
			{
				service.downloadList.remove(task);
				DownloadTaskStore.deleteTask(ApplicationInit.appContext, task.getRetryCount(),
						task.getChecksum(), task.getSavePath());
				File f = new File((new StringBuilder(String.valueOf(task
						.getSavePath()))).append(".temp").toString());
				f.delete();
				if (service.callback != null)
				{
					service.callback.removeTask(task.getRetryCount(), task
							.getChecksum());
				}
			}
		}
	}

	/**
	 * Starts the found task the same way as onTaskWaiting; the url and referer arguments are not
	 * read.
	 */
	@Override
	public final void onTaskInfo(int retryCount, String checkSum, String fileUrl,
			String referer)
	{
		DownloadData task = DownloadManagerService.findById(checkSum,
				service.downloadList);
		DownloadManagerService.startTask(service, ApplicationInit.appContext,
				service.downloadList, service.downloader, task, false);
	}

	/**
	 * True when a task with priority 0, 1, 3 or 4 has an auth token equal to the given name; tasks
	 * with other priorities, such as 2, are skipped. A null auth token on such a task makes equals
	 * throw NullPointerException.
	 */
	@Override
	public final boolean hasTask(String fileName)
	{
		if (service.downloadList == null)
		{
			return false;
		}

		for (int i = 0; i < service.downloadList.size(); i++)
		{
			if (((DownloadData)service.downloadList.get(i)).getPriority() == 0
					|| ((DownloadData)service.downloadList.get(i)).getPriority() == 4
					|| ((DownloadData)service.downloadList.get(i)).getPriority() == 1
					|| ((DownloadData)service.downloadList.get(i)).getPriority() == 3)
			{
				if(((DownloadData)service.downloadList.get(i)).getAuthToken().equals(fileName))
					return true;
			}
		}
		return false;
	}

	/**
	 * A task whose checksum is already listed is only started again and not added a second time.
	 */
	@Override
	public final void onTaskAdded(DownloadServiceInterface download)
	{
		synchronized (service.downloadList)
		{
			if (download != null)
			{
				DownloadData data = (DownloadData)download;
				if (DownloadManagerService.findById(data.getChecksum(),
						service.downloadList) != null)
				{
					DownloadManagerService.startTask(service, ApplicationInit.appContext,
							service.downloadList, service.downloader, data, true);
					return;
				}
				String fileName = data.getSavePath();
				// With no save path, the full path is used and also stored as the task's save path.
				if (TextUtils.isEmpty(fileName))
				{
					fileName = data.getFullPath();
					data.setSavePath(fileName);
				}
				// Priority -1 marks a new task, as DownloadClient.startDownload sets it. Its
				// stored row is deleted and inserted again with "0", "3" and the current time in
				// milliseconds.
				if (data.getPriority() == -1)
				{
					LogUtils.info("addTask where type="
							+ data.getRetryCount() + ",id=" + data.getChecksum());
					DownloadTaskStore.deleteTask(ApplicationInit.appContext,
							data.getRetryCount(), data.getChecksum(),
							data.getSavePath());

					DownloadTaskStore.insertTask(ApplicationInit.appContext, data
							.getRetryCount(), data.getChecksum(), fileName, data
							.getUrl(), "0", "3", (new StringBuilder(String
							.valueOf(System.currentTimeMillis()))).toString(), data
							.getMimeType(), data.getAuthToken(), data.getTitle(), data
							.getSpeedLimit());
				}
				// The task is started before it joins the list, so startTask runs while the list
				// does not yet hold it.
				DownloadManagerService.startTask(service, ApplicationInit.appContext,
						service.downloadList, service.downloader, data, true);
				service.downloadList.add(data);
			}
		}
	}

	final DownloadManagerService service;

	DownloadServiceCallback(DownloadManagerService downloadmanagerservice)
	{
		super();
		service = downloadmanagerservice;
	}
}
