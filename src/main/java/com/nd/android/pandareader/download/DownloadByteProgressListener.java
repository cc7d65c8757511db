/*
 * On each byte count the HTTP client reports, records the size and percent on the task found by
 * session in the service's shared activeTasks map, then forwards the raw counts to the service's
 * callback if one is set.
 */
package com.nd.android.pandareader.download;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.httpclient.ByteProgressListener;

/**
 * Keeps the size and the percent done of a running download and hands the bytes done and the size
 * to the client.
 */
final class DownloadByteProgressListener implements ByteProgressListener {
	final DownloadManagerService service;

	DownloadByteProgressListener(DownloadManagerService service) {
		this.service = service;
	}

	public final void onByteProgress(int sessionId, long current, long total) {
		DownloadData data = (DownloadData) DownloadManagerService.activeTasks.get(sessionId);
		if (data == null) {
			return;
		}
		// the size the server gave (Content-Length), kept for the download list; -1 is unknown
		data.setFileName(String.valueOf(Math.max(total, 0L)));
		if (total > 0) {
			// e.g. 512 of 2048 bytes gives 25; a total of 0 or -1 leaves the old percent, and the
			// long product cannot overflow before the cast.
			data.setProgress((int) (current * 100 / total));
		}
		if (service.callback != null) {
			try {
				service.callback.updateSize(data.getRetryCount(), data.getChecksum(), current, total);
			} catch (Exception e) {
				LogUtils.error(e);
			}
		}
	}
}
