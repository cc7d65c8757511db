/*
 * Runnable whose run calls SynchroManager.saveLastSyncTime on whichever thread runs it.
 */
package com.nd.android.pandareader.bookshelf.synchro;

/**
 * Saves the time of the last sync off the UI thread.
 */
final class SaveSyncTimeRunnable implements Runnable {

	@Override
	public final void run() {
		SynchroManager.saveLastSyncTime();
	}
}
