/*
 * Shares the current NoteBean's text together with the book title and the app name. It first ends
 * noting mode, refreshes note painting, closes popupWindow and logs an analytics event, then hands
 * the text to TextViewerActivity.shareText. With no NoteBean, the quoted part is empty.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader.AnalyticsHelper;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.favorite.note.NoteBean;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.book.TextSource;

final class NoteShareTextClickListener implements android.view.View.OnClickListener
{
	final TextViewerMessageHandler owner;

	NoteShareTextClickListener(TextViewerMessageHandler messagehandler)
	{
		owner = messagehandler;
	}

	@Override
	public final void onClick(final View view)
	{
		String noteSign = "";
		NoteBean note = ApplicationInit.getFavoriteManager();
		if (note != null){
			// The slice comes from bookInfo cast to TextSource, and "\r\n" is turned into "\n" as
			// in the copy action.
			noteSign = ((TextSource) owner.activity.bookInfo).getText(note.getStart(), note.getEnd());
			if(noteSign != null && !noteSign.equals(""))
		        noteSign = noteSign.replaceAll("\r\n", "\n");
		}
		// For title T and text X, the message is T：“X” # followed by the app_name string and a
		// closing #.
		StringBuilder builder = new StringBuilder();
		builder.append(owner.activity.getBookTitle()).append("：“").append(noteSign).append("” #").append(
				owner.activity.getString(R.string.app_name)).append("#");
		AnalyticsHelper.logEvent(owner.activity,AnalyticsHelper.eventCode20019,AnalyticsHelper.textReadShare);
		owner.activity.textDraw.setNoting(false);
		owner.activity.textDraw.setBookNotes();
		owner.activity.textDraw.applyPaintToPages();
		owner.activity.textDraw.invalidate();
		owner.activity.popupWindow.dismiss();
		System.gc();
		// Sharing starts last, after every popup and noting state has been reset.
		TextViewerActivity.shareText(owner.activity,builder.toString());
	}
}
