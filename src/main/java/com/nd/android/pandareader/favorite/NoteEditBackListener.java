/*
 * Click handler that finishes the note list activity it holds, whatever view was clicked, so it
 * acts as a back step.
 */
package com.nd.android.pandareader.favorite;

import android.view.View;

/**
 * The back button of the note list.
 */
final class NoteEditBackListener implements View.OnClickListener {
	final BookNoteEditListActivity activity;

	NoteEditBackListener(BookNoteEditListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
