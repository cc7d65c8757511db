/*
 * For any button pressed, this dialog listener asks the note edit fragment to reload its list.
 */
package com.nd.android.pandareader.favorite;

import android.content.DialogInterface;

final class RefreshListListener implements DialogInterface.OnClickListener {  
    
	final BookNoteEditFragment fragment;

	RefreshListListener(BookNoteEditFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(DialogInterface dialog, int which) {
		fragment.refreshList();
	}
}
