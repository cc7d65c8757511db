/*
 * Works in three steps on the activity's text view: change the color of the selected note, save it
 * through a FavoriteStore opened just for this click, then reload and repaint the notes, close the
 * popup and clear the text view's popup flag last.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.favorite.FavoriteStore;
import com.nd.android.pandareader.favorite.note.NoteBean;
import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * Color on the edit-note popup: the note being edited takes the next of the note colors, is saved
 * and redrawn, and the popup is closed.
 */
final class EditColorClickListener implements android.view.View.OnClickListener
{
	final TextViewerMessageHandler owner;

	EditColorClickListener(TextViewerMessageHandler messagehandler)
	{
		owner = messagehandler;
	}

	@Override
	public final void onClick(final View view)
	{
		NoteBean note = owner.activity.textDraw.getBookmark();
		if (note != null) {
			// The index wraps around the color list: with 4 colors, index 3 becomes 0 and index 1
			// becomes 2.
			note.setColor((note.getColorIndex() + 1) % ApplicationInit.getNoteColors().length);
			FavoriteStore store = new FavoriteStore();
			try
			{
				store.open();
				store.save(note);
			}
			catch (Exception e)
			{
				LogUtils.error(e);
			}
			finally
			{
				// Closing in finally releases the store even when open or save throws; failures
				// are only logged.
				store.close();
			}
		}
		// Notes are reloaded and repainted even when no note was selected, so the pages show what
		// the store holds after every click.
		owner.activity.textDraw.setBookNotes();
		owner.activity.textDraw.applyPaintToPages();
		owner.activity.textDraw.invalidate();
		owner.activity.brightnessPopup.dismiss();
		owner.activity.textDraw.setPopWndShowing(false);
	}
}
