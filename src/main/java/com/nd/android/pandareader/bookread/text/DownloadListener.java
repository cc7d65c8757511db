/*
 * Callback that does no UI work itself. Each outcome is wrapped in a message with code 0 or 1,
 * with the path or the text as obj, and sent to downloadHandler to be handled on that handler's
 * thread.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.zone.download.DownloadCallback;

/**
 * Hears the chapter purchase download (ChapterPurchaseTask) on its worker thread and hands the
 * outcome to the activity's DownloadHandler.
 */
final class DownloadListener implements DownloadCallback {

	final TextViewerActivity activity;

	DownloadListener(TextViewerActivity activity) {
		this.activity = activity;
	}

	public final void onDownloadFinished(String localPath) {
		activity.downloadHandler.sendMessage(activity.downloadHandler.obtainMessage(0, localPath));
	}

	public final void onDownloadFailed(String message) {
		activity.downloadHandler.sendMessage(activity.downloadHandler.obtainMessage(1, message));
	}
}
