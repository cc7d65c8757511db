/*
 * Dialog button handler that ignores which button fired: it closes the dialog, then hands the note
 * it was built with to the fragment's performAction with code 0.
 */
package com.nd.android.pandareader.favorite;

import android.content.DialogInterface;

import com.nd.android.pandareader.favorite.model.BookNoteItem;

/**
 * Deletes the note the question asked about.
 */
final class NoteDeleteConfirmListener implements DialogInterface.OnClickListener {
	final BookNoteEditFragment fragment;
	private final BookNoteItem note;

	NoteDeleteConfirmListener(BookNoteEditFragment fragment, BookNoteItem note) {
		this.fragment = fragment;
		this.note = note;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		fragment.performAction(0, note);
	}
}
