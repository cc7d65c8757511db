/*
 * Runs on the client's connect-status ticks and computes nothing new: it sends the percent that
 * DownloadByteProgressListener last stored, and skips sessions no longer in activeTasks.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.httpclient.ProgressListener;

/**
 * Hands the percent done of a running download, which its task took from the bytes done
 * (DownloadByteProgressListener), in tenths of a percent to the client (as DownloadViewUpdater,
 * the typeface and plug-in screens read it) while the transfer goes on (connect status 0).
 */
final class DownloadProgressListener implements ProgressListener {
	final DownloadManagerService service;

	DownloadProgressListener(DownloadManagerService service) {
		this.service = service;
	}

	public final void onProgress(int sessionId, int connectStatus) {
		DownloadData data = (DownloadData) DownloadManagerService.activeTasks.get(sessionId);
		if (data == null) {
			return;
		}
		// e.g. a stored 45 is sent as 450, which DownloadPanelListener shows as "45%".
		int percent = data.getProgress();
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
