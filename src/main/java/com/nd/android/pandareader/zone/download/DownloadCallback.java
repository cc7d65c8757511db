package com.nd.android.pandareader.zone.download;

/**
 * Hears how the download of a bought chapter ended; called on the downloading thread.
 */
public interface DownloadCallback {
	/** The chapter is saved at the local path. */
	void onDownloadFinished(String localPath);

	/** The download failed; the message may be null. */
	void onDownloadFailed(String message);
}
