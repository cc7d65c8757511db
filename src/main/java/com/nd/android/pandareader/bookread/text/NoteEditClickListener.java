/*
 * Takes the note from ApplicationInit.getFavoriteManager, falling back to the text view's pressed
 * note, and reads the noted text from the book's TextSource. It stores the note in
 * TextViewerActivity.currentNote and starts NoteShareActivity for a result, with the book name,
 * noted text, note text and orientation as extras. Request code 8100 is used for a selection and
 * 8200 for an edit.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Toast;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.db.SqlUtils;
import com.nd.android.pandareader.favorite.note.NoteBean;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.book.TextSource;

/**
 * Opens the note screen for the current selection, or for the note pressed when nothing is
 * selected; an empty or reversed range shows a toast.
 */
final class NoteEditClickListener implements android.view.View.OnClickListener
{
	final TextViewerMessageHandler owner;

	NoteEditClickListener(TextViewerMessageHandler messagehandler)
	{
		owner = messagehandler;
	}

	@Override
	public final void onClick(final View view)
	{
		NoteBean note = ApplicationInit.getFavoriteManager();
		// With no selection the button is the edit popup's: the note pressed, which TextDraw keeps,
		// is edited, and request 8200 saves it in place.
		boolean editing = note == null;
		if (editing)
			note = owner.activity.textDraw.getBookmark();
		// The range must be non-empty: start 10 with end 10, or start 12 with end 10, falls to the
		// toast, and so does a null note from both sources.
		if (note != null && note.getStart() < note.getEnd()){
			// Line endings are normalised from CRLF to LF before sharing.
			String noteSign = ((TextSource) owner.activity.bookInfo).getText(note.getStart(), note.getEnd());
			// Null or empty text is passed on as it is.
			if(noteSign != null && !noteSign.equals(""))
		        noteSign = noteSign.replaceAll("\r\n", "\n");

			TextViewerActivity.currentNote= note;
			Intent intent = new Intent(owner.activity, NoteShareActivity.class);
			intent.putExtra("note_book_name", owner.activity.getBookTitle());
			intent.putExtra("note_sign", noteSign);
			// The note text is unescaped from the form SqlUtils stored it in, then trimmed.
			intent.putExtra("note_edit", SqlUtils.unescape(note.getNoteText()).trim());
			// Orientation setting 1 forces landscape; 2 follows the current device configuration.
			switch(owner.activity.settings.getOrientation()){
			case 1:intent.putExtra("is_landspace", true);break;
			case 2:
				if (owner.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					intent.putExtra("is_landspace", true);
				break;
			// Any other setting, 0 included, adds no is_landspace extra.
			default:break;
			}
			owner.activity.startActivityForResult(intent, editing ? 8200 : 8100);
		}else{
			Toast.makeText(owner.activity, owner.activity.getString(R.string.no_selected_content), Toast.LENGTH_SHORT).show();
		}
	}
}
