/*
 * Built with the BookNoteItem to share. On click it builds the share text, closes fontPopup,
 * clears the text view's popup and note flags, then calls shareText.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.common.db.SqlUtils;
import com.nd.android.pandareader.favorite.model.BookNoteItem;
import com.nd.android.pandareader_ssj.R;

/**
 * Send on the note popup: shares the note as "title：“note” #app name#" and closes the popup.
 */
final class ShareSendClickListener implements android.view.View.OnClickListener
{
	final TextViewerMessageHandler owner;
	private final BookNoteItem note;

	ShareSendClickListener(TextViewerMessageHandler messagehandler, BookNoteItem bookitem)
	{
		owner = messagehandler;
		note = bookitem;
	}

	@Override
	public final void onClick(final View view)
	{
		// A note with null text shares as empty quotes, such as title：“” #app name#.
		String noteText = note.getNoteText() == null ? "" : SqlUtils.unescape(note.getNoteText()).trim();
		StringBuilder builder = new StringBuilder();
		builder.append(owner.activity.getBookTitle()).append("：“").append(noteText).append("” #").append(owner.activity.getString(R.string.app_name)).append("#");
		// The popup is closed and both flags are cleared before sharing, so the text view is back
		// in its normal state when shareText runs.
		owner.activity.fontPopup.dismiss();
		owner.activity.textDraw.setPopWndShowing(false);
		owner.activity.textDraw.setShowNote(false);
		TextViewerActivity.shareText(owner.activity, builder.toString());
	}
}
