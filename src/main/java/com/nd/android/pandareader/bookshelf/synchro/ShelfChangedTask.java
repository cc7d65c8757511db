/*
 * Runnable that updates the shelf's sync state first and then the sync shelf view.
 */
package com.nd.android.pandareader.bookshelf.synchro;

/**
 * Shows the changed sync state on the shelf and on the sync shelf page; runs on the UI thread.
 */
final class ShelfChangedTask implements Runnable {

	@Override
	public final void run() {
		SynchroManager.updateBookShelfSyncState();
		SynchroManager.updateSynchroShelfView();
	}
}
