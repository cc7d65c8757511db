/*
 * Follows the same steps as the color handler, but deletes the selected note by id through a
 * FavoriteStore opened just for this click. The notes are then reloaded from the store, so the
 * deleted note leaves the pages.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.note.NoteBean;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * Delete on the edit-note popup: the note being edited is deleted, notes are reloaded and the
 * popup is closed.
 */
final class EditDeleteClickListener implements android.view.View.OnClickListener
{
	final TextViewerMessageHandler owner;

	EditDeleteClickListener(TextViewerMessageHandler messagehandler)
	{
		owner = messagehandler;
	}

	@Override
	public final void onClick(final View view)
	{
		NoteBean note = owner.activity.textDraw.getBookmark();
		if (note != null) {
			FavoriteStore store = new FavoriteStore();
			try
			{
				store.open();
				// Delete failures are only logged; the view is refreshed either way.
				store.deleteNote(note.getId());
			}
			catch (Exception e)
			{
				LogUtils.error(e);
			}
			finally
			{
				// Closing in finally releases the store even when open or deleteNote throws.
				store.close();
			}
		}
		owner.activity.textDraw.setBookNotes();
		owner.activity.textDraw.applyPaintToPages();
		owner.activity.textDraw.invalidate();
		owner.activity.brightnessPopup.dismiss();
		// The text view is told that the popup is gone only after dismiss, in the same order as
		// the color handler.
		owner.activity.textDraw.setPopWndShowing(false);
	}
}
