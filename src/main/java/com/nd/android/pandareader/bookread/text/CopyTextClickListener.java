/*
 * Copies the book text between the start and end offsets of the application's current NoteBean to
 * the system clipboard and confirms with a long toast. With no NoteBean, an empty string is
 * copied. If any step throws, the error is only logged and no toast appears.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.favorite.note.NoteBean;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.book.TextSource;
import com.nd.android.pandareaderlib.util.LogUtils;

final class CopyTextClickListener implements android.view.View.OnClickListener
{
	/**
	 * Handler whose activity supplies the book source, the clipboard service and the strings.
	 */
	final TextViewerMessageHandler owner;

	CopyTextClickListener(TextViewerMessageHandler messagehandler)
	{
		owner = messagehandler;
	}

	@Override
	public final void onClick(final View view)
	{
		try
		{
			String noteSign = "";
			NoteBean note = ApplicationInit.getFavoriteManager();
			if (note != null){
				// The slice comes from the activity's bookInfo cast to TextSource, so that object
				// must be a TextSource. Windows line breaks are then folded to "\n", so "a\r\nb"
				// becomes "a\nb".
				noteSign = ((TextSource) owner.activity.bookInfo).getText(note.getStart(), note.getEnd());
				if(noteSign != null && !noteSign.equals(""))
			        noteSign = noteSign.replaceAll("\r\n", "\n");
			}
			ClipboardManager clip = (ClipboardManager) owner.activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(noteSign);
			Toast.makeText(owner.activity.getApplicationContext(),
					owner.activity.getString(R.string.hint_copy_success), Toast.LENGTH_LONG)
					.show();
		}
		catch (Exception e)
		{
			LogUtils.error(e);
		}

		// Requests a garbage collection after every click, whether or not the copy succeeded.
		System.gc();
	}
}
