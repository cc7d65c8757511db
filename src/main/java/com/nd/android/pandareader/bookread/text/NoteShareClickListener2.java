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
 * Opens the share screen for the current selection; an empty or reversed range shows a toast.
 */
final class NoteShareClickListener2 implements android.view.View.OnClickListener
{
	final TextViewerMessageHandler owner;

	NoteShareClickListener2(TextViewerMessageHandler messagehandler)
	{
		owner = messagehandler;
	}

	@Override
	public final void onClick(final View view)
	{
		NoteBean note = ApplicationInit.getFavoriteManager();
		if (note != null && note.getStart() < note.getEnd()){
			// Line endings are normalised from CRLF to LF before sharing.
			String noteSign = ((TextSource) owner.activity.bookInfo).getText(note.getStart(), note.getEnd());
			if(noteSign != null && !noteSign.equals(""))
		        noteSign = noteSign.replaceAll("\r\n", "\n");

			TextViewerActivity.currentNote= ApplicationInit.getFavoriteManager();
			Intent intent = new Intent(owner.activity, NoteShareActivity.class);
			intent.putExtra("note_book_name", owner.activity.getBookTitle());
			intent.putExtra("note_sign", noteSign);
			intent.putExtra("note_edit", SqlUtils.unescape(note.getNoteText()).trim());
			// Orientation setting 1 forces landscape; 2 follows the current device configuration.
			switch(owner.activity.settings.getOrientation()){
			case 1:intent.putExtra("is_landspace", true);break;
			case 2:
				if (owner.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					intent.putExtra("is_landspace", true);
				break;
			default:break;
			}
			owner.activity.startActivityForResult(intent, 8100);
		}else{
			Toast.makeText(owner.activity, owner.activity.getString(R.string.no_selected_content), Toast.LENGTH_SHORT).show();
		}
	}
}
