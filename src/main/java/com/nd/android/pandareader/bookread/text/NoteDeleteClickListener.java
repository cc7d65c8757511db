/*
 * Deletes one stored book note when clicked, then refreshes the reader so the note's marking
 * disappears. It also closes the single-note popup held in fontPopup and clears the popup and
 * show-note flags in textDraw.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.model.BookNoteItem;
import com.nd.android.pandareaderlib.util.LogUtils;

final class NoteDeleteClickListener implements android.view.View.OnClickListener
{
	final TextViewerMessageHandler owner;
	private final BookNoteItem note;

	NoteDeleteClickListener(TextViewerMessageHandler messagehandler, BookNoteItem bookitem)
	{
		owner = messagehandler;
		note = bookitem;
	}
    
	@Override
	public final void onClick(final View view)
	{   
		// The store is opened, used for one delete by id and closed in finally. A failed open or
		// delete is only logged, and the refresh below still runs.
		FavoriteStore store = new FavoriteStore();
		try
		{
			store.open();
			store.deleteNote(note.getId());
		}
		catch (Exception e)
		{
			LogUtils.error(e);
		}
		finally
		{
			store.close();
		}
		// Reloads the notes, reapplies their paint to the pages and redraws, in that order, so the
		// removed note no longer shows.
		owner.activity.textDraw.setBookNotes();
		owner.activity.textDraw.applyPaintToPages();
		owner.activity.textDraw.invalidate();
		owner.activity.fontPopup.dismiss();
		owner.activity.textDraw.setPopWndShowing(false);
		owner.activity.textDraw.setShowNote(false);
		System.gc();
	}
}
