/*
 * Reaches the activity through the owning TextViewerMessageHandler and undoes the selection on the
 * text view.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

/**
 * Cancel on the add-note popup: the selection is dropped and the popup closed.
 */
final class NoteCancelClickListener implements android.view.View.OnClickListener
{
	final TextViewerMessageHandler owner;

	NoteCancelClickListener(TextViewerMessageHandler messagehandler)
	{
		owner = messagehandler;
	}

	@Override
	public final void onClick(final View view)
	{
		// Noting is switched off and the notes are reapplied to the page paint before invalidate,
		// so the redraw shows the saved notes without the selection.
		owner.activity.textDraw.setNoting(false);
		owner.activity.textDraw.setBookNotes();
		owner.activity.textDraw.applyPaintToPages();
		owner.activity.textDraw.invalidate();
		owner.activity.popupWindow.dismiss();
		// The popup flag is cleared after the dismiss, so the text view no longer treats a popup
		// as open.
		owner.activity.textDraw.setPopWndShowing(false);
	}
}
