/*
 * Toggles the box's selected state, stores the new state as syncBook and saves all the settings. A
 * selected box that is clicked becomes unselected and turns book sync off.
 */
package com.nd.android.pandareader.bookshelf.synchro;

import android.view.View;

/**
 * The "sync books too" box of the sync hint: turns book sync on or off and saves the settings.
 */
final class SyncBookClickListener implements View.OnClickListener {
	private final SyncState syncState;

	SyncBookClickListener(SyncState syncState) {
		this.syncState = syncState;
	}

	@Override
	public final void onClick(View view) {
		boolean syncBook = !view.isSelected();
		view.setSelected(syncBook);
		syncState.setSyncBook(syncBook);
		SynchroManager.saveSynchroSettings(syncState);
	}
}
