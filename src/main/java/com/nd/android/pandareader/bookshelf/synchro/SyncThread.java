/*
 * Runs SynchroManager's sync runnable on its own thread and reports the outcome to the callback.
 * status is written by run, and by complete and cancel, which may be called from other threads, so
 * it is volatile. A run ends in failure when cancel set status 3, when the shelf loader was
 * cancelled, or when anything throws.
 */
package com.nd.android.pandareader.bookshelf.synchro;

import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * The thread that runs one sync with the cloud and tells its callback how it went. Its status is 0
 * before it runs, 1 while it runs, 2 once the sync is done and 3 while it is being cancelled.
 */
public final class SyncThread extends Thread {

	private volatile int status = 0;

	private volatile boolean finished = false;

	private SyncTaskCallback callback;

	public final void setCallback(SynchroCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		// run never sets status 2; only complete does.
		status = 1;
		try {
			if (callback != null) {
				callback.startSyncWork();
			}
			SynchroManager.createSyncRunnable().run();
			if (callback != null) {
				if (status == 3 || SynchroManager.getShelfLoader().isCanceled()) {
					callback.onFailure();
				} else {
					callback.onSuccess();
				}
			}
		} catch (Exception e) {
			LogUtils.error(e);
			if (callback != null) {
				callback.onFailure();
			}
		} finally {
			// Set even after an exception, so isFinished always turns true once run ends.
			finished = true;
		}
	}

	public final int getSyncStatus() {
		return status;
	}

	public final boolean isFinished() {
		return finished;
	}

	/** The sync is over. */
	public final void complete() {
		status = 2;
	}

	/** Stops the running sync after its current step. */
	public final void cancel() {
		status = 3;
		SynchroManager.getShelfLoader().cancel();
	}

	/** Stops the sync and the thread. */
	public final void destroy() {
		cancel();
		interrupt();
		// Marked finished at once, without waiting for run to end.
		finished = true;
	}
}
