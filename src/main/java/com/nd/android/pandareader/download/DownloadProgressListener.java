package com.nd.android.pandareader.download;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.httpclient.ProgressListener;

/**
 * Hands the percent done of a running download to its task, and in tenths of a percent to the
 * client (as DownloadViewUpdater, the typeface and plug-in screens read it).
 */
final class DownloadProgressListener implements ProgressListener {
	final DownloadManagerService service;

	DownloadProgressListener(DownloadManagerService service) {
		this.service = service;
	}

	public final void onProgress(int sessionId, int percent) {
		DownloadData data = (DownloadData) DownloadManagerService.activeTasks.get(sessionId);
		if (data == null) {
			return;
		}
		data.setProgress(percent);
		if (service.callback != null) {
			try {
				// the client's listeners take tenths of a percent
				service.callback.updateProgress(data.getRetryCount(), data.getChecksum(), percent * 10);
			} catch (Exception e) {
				LogUtils.error(e);
			}
		}
	}
}
