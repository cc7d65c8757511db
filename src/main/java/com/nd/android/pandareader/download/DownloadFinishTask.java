/*
 * The rename runs off the main thread in doInBackground. onPostExecute, on the main thread, takes
 * the session out of activeTasks, then either fails the task through the service's handleError or
 * completes it in this order: finishDownload, state 2 stored, client told, next waiting task
 * resumed.
 */
package com.nd.android.pandareader.download;

import android.os.AsyncTask;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.ndb.magazine.MagazineStore;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;

/**
 * Ends a download that finished well: moves its ".temp" file to its place in the background, then
 * does what its type needs, marks it done, tells the client and starts the next waiting download.
 */
final class DownloadFinishTask extends AsyncTask<String, Integer, Boolean> {
	final ConnectStatusListener listener;
	private final DownloadData data;
	private final int sessionId;

	DownloadFinishTask(ConnectStatusListener listener, DownloadData data, int sessionId) {
		this.listener = listener;
		this.data = data;
		this.sessionId = sessionId;
	}

	@Override
	protected final Boolean doInBackground(String... params) {
		File temp = new File(data.getSavePath() + ".temp");
		// No ".temp" file counts as success, the file being taken as already in place.
		if (temp.exists()) {
			File target = new File(data.getSavePath());
			if (target.exists()) {
				// Removed first so the rename does not meet an existing file.
				target.delete();
			}
			if (!temp.renameTo(target)) {
				return Boolean.FALSE;
			}
		}
		return Boolean.TRUE;
	}

	@Override
	protected final void onPostExecute(Boolean ok) {
		DownloadManagerService service = listener.service;
		DownloadManagerService.activeTasks.remove(sessionId);
		if (!ok.booleanValue()) {
			// Error code -1 and session 0, as the task is already out of activeTasks.
			DownloadManagerService.handleError(service, data, -1, 0);
			return;
		}
		// what the download's type needs may show a screen, so it runs on the main thread
		data.finishDownload();
		data.setState(2);
		DownloadTaskStore.saveDownload(ApplicationInit.appContext, data);
		if (service.callback != null) {
			try {
				service.callback.removeTask(data.getRetryCount(), data.getChecksum());
			} catch (Exception e) {
				LogUtils.error(e);
			}
		}
		// Last, so the next task starts only after this one is stored as done.
		DownloadManagerService.resumePendingTask(ApplicationInit.appContext, service.downloadList, service.downloader);
	}
}
