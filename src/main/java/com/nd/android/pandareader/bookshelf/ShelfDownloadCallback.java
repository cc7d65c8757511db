/*
 * Receives download-service events for the shelf. Progress updates are stored per id in
 * downloadProgress. For matching entries of the root folder's downloadingList, they are also sent
 * to progressHandler. A finished or removed task makes the activity post a refresh, and the other
 * events are ignored.
 */
package com.nd.android.pandareader.bookshelf;

import android.os.IBinder;

import com.nd.android.pandareader.download.DownloadCallback;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadListener;

/**
 * The shelf's listener of the download service: a download's percent goes to its book's cover
 * through the shelf's progress handler, and when it ends the shelf is read again.
 */
final class ShelfDownloadCallback extends DownloadCallback implements DownloadListener {
	final BookShelfActivity activity;

	ShelfDownloadCallback(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onError(int code, Exception e) {
	}

	@Override
	public final void onSuccess(Object result, String responseText) {
		// removeTask also lands here, so removing a task refreshes the shelf just as a finished
		// download does.
		activity.postRefresh();
	}

	@Override
	public final IBinder asBinder() {
		return null;
	}

	@Override
	public final void updateProgress(int type, String id, int progress) {
		// progress is in tenths of a percent; the store keeps none, so the shelf's next reading of
		// its downloads takes it from downloadProgress
		if (activity.downloadProgress != null) {
			activity.downloadProgress.put(id, Integer.valueOf(progress / 10));
		}
		// The root folder's shelf shows the downloads first, in the order of downloadingList.
		if (activity.atRootFolder && activity.downloadingList != null) {
			for (int i = 0; i < activity.downloadingList.size(); i++) {
				DownloadData data = (DownloadData) activity.downloadingList.get(i);
				// An entry matches when its retry count equals type and its checksum equals id.
				// The loop does not stop at a match, so every matching entry is updated.
				if (data.getRetryCount() == type && data.getChecksum().equals(id)) {
					// state 0: running
					data.setProgress(progress / 10);
					// The message carries the entry's list index in arg1 and the percent in arg2;
					// for a progress of 457 that percent is 45.
					activity.progressHandler.obtainMessage(0, i, progress / 10).sendToTarget();
				}
			}
		}
	}

	@Override
	public final void removeTask(int type, String id) {
		onSuccess(null, id);
	}

	@Override
	public final void onPausedUpdate(int type, String id) {
	}

	@Override
	public final void onPaused(int type, String id) {
	}

	@Override
	public final void onStarted(int type, String id) {
	}

	@Override
	public final void onWaiting(int type, String id) {
	}

	@Override
	public final void refreshList() {
	}

	@Override
	public final void updateRate(int type, String id, long rate) {
	}

	@Override
	public final void updateSize(int type, String id, long sizeCompleted, long sizeTotal) {
	}
}
