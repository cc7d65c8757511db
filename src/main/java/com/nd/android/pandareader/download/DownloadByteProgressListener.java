package com.nd.android.pandareader.download;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.httpclient.ByteProgressListener;

/**
 * Hands the bytes done and the size of a running download to the client.
 */
final class DownloadByteProgressListener implements ByteProgressListener {
	final DownloadManagerService service;

	DownloadByteProgressListener(DownloadManagerService service) {
		this.service = service;
	}

	public final void onByteProgress(int sessionId, long current, long total) {
		DownloadData data = (DownloadData) DownloadManagerService.activeTasks.get(sessionId);
		if (data != null && service.callback != null) {
			try {
				service.callback.updateSize(data.getRetryCount(), data.getChecksum(), current, total);
			} catch (Exception e) {
				LogUtils.error(e);
			}
		}
	}
}
