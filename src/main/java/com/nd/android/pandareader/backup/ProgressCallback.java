/*
 * Progress sink for a sync pass: each value is stored in SynchroManager and the shelf is then told
 * to redraw, while the SyncTask lets workers check for a stop.
 */
package com.nd.android.pandareader.backup;

import com.nd.android.pandareader.bookshelf.synchro.SyncTask;
import com.nd.android.pandareader.bookshelf.synchro.SynchroManager;

/**
 * Hands the progress of a sync pass (0 to 100) to the shelf, and carries the pass's state that the
 * workers look at between steps.
 */
public class ProgressCallback {

	public final SyncTask task;

	public ProgressCallback(SyncTask task) {
		this.task = task;
	}

	public void setProgress(int progress) {
		SynchroManager.setSyncProgress(progress);
		SynchroManager.notifyShelfChanged();
	}

	public void updateProgress(int progress) {
		// Identical to setProgress.
		setProgress(progress);
	}
}
