/*
 * Handles a choice in a per-note dialog. It dismisses the dialog first, then maps item 0 to
 * opening the note's book and items 1 and 2 to fragment actions 0 and 1.
 */
package com.nd.android.pandareader.favorite;

import android.content.DialogInterface;

import com.nd.android.pandareader.favorite.model.BookNoteItem;

final class NoteItemDialogListener implements DialogInterface.OnClickListener {

	final BookNoteEditFragment fragment;

	private final BookNoteItem note;

	NoteItemDialogListener(BookNoteEditFragment fragment, BookNoteItem bookNoteItem) {
		this.fragment = fragment;
		this.note = bookNoteItem;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Any other which value, such as a dialog button's negative code, does nothing beyond the
		// dismiss.
		switch (which) {
			case 0:
				fragment.toBookFragment(note);
				break;
			case 1:
				fragment.performAction(0, note);
				break;
			case 2:
				fragment.performAction(1, note);
				break;
		}
	}
}
