/*
 * When the client cancels a session, takes the task out of activeTasks, stores it with state 1
 * (paused) through DownloadTaskStore and tells the service's callback; a session not in the map is
 * ignored.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.ndb.magazine.MagazineStore;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.httpclient.CancelListener;

/**
 * A cancelled download is paused and kept so it can go on later.
 */
final class DownloadCancelListener implements CancelListener {
	final DownloadManagerService service;

	DownloadCancelListener(DownloadManagerService service) {
		this.service = service;
	}

	public final void onCancel(int sessionId) {
		// Removed, not just read, so progress or error reports that still arrive for this session
		// find nothing.
		DownloadData data = (DownloadData) DownloadManagerService.activeTasks.remove(sessionId);
		if (data == null) {
			return;
		}
		data.setState(1);
		DownloadTaskStore.saveDownload(ApplicationInit.appContext, data);
		if (service.callback != null) {
			try {
				service.callback.onPaused(data.getRetryCount(), data.getChecksum());
			} catch (Exception e) {
				LogUtils.error(e);
			}
		}
	}
}
