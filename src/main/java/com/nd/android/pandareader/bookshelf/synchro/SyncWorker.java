/*
 * Relays sync progress from a SynchroCallback to SynchroManager and the shelf on its own thread,
 * until progress reaches 100, sync stops, or the thread is interrupted.
 */
package com.nd.android.pandareader.bookshelf.synchro;

/**
 * Shows the progress of the running sync: waits until the callback reports a higher value, hands
 * it to the shelf, and stops at 100 or when no sync runs any more.
 */
final class SyncWorker implements Runnable {
	private final SynchroCallback callback;

	SyncWorker(SynchroCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		while (callback.notifyProgress < 100 && SynchroManager.isSyncActive()) {
			try {
				synchronized (callback.monitor) {
					if (callback.progress == callback.notifyProgress) {
						// The 500 ms cap means the loop checks isSyncActive again even when
						// nothing notifies the monitor.
						callback.monitor.wait(500L);
					}
				}
			} catch (InterruptedException e) {
				return;
			}
			if (callback.progress != callback.notifyProgress) {
				callback.notifyProgress = callback.progress;
				SynchroManager.setSyncProgress(callback.notifyProgress);
				SynchroManager.notifyShelfChanged();
			}
		}
	}
}
