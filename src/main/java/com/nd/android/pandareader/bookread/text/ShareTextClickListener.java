/*
 * Each tap flips the expanded flag, sets the note's text view to unlimited lines or one line,
 * rewrites it with the unescaped and trimmed note text, and asks the owning activity's font popup
 * to update so it follows the new text size.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.widget.TextView;

import com.nd.android.pandareader.common.db.SqlUtils;
import com.nd.android.pandareader.favorite.model.BookNoteItem;

/**
 * A tap on the note text in the note popup shows the whole note; a second tap folds it back to
 * one line.
 */
final class ShareTextClickListener implements android.view.View.OnClickListener
{
	final TextViewerMessageHandler owner;
	private final BookNoteItem note;
	private boolean expanded;

	ShareTextClickListener(TextViewerMessageHandler messagehandler, BookNoteItem bookitem)
	{
		owner = messagehandler;
		note = bookitem;
	}

	@Override
	public final void onClick(final View view)
	{
		// The flag starts false, so the first tap expands the note.
		expanded = !expanded;
		TextView textView = (TextView) view;
		textView.setMaxLines(expanded ? Integer.MAX_VALUE : 1);
		textView.setText(SqlUtils.unescape(note.getNoteText()).trim());
		owner.activity.fontPopup.update();
	}
}
