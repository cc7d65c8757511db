/*
 * Dialog button handler that closes the dialog and, when the owning activity is the bookshelf
 * screen, asks it to refresh.
 */
package com.nd.android.pandareader;

import android.content.DialogInterface;

import com.nd.android.pandareader.bookshelf.BookShelfActivity;

final class BookShelfDialogListener implements DialogInterface.OnClickListener {

	final BaseActivity activity;
	BookShelfDialogListener(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Any other activity type gets only the dismiss.
		if (activity != null && activity instanceof BookShelfActivity) {
			BookShelfActivity bookshelfactivity = (BookShelfActivity) activity;
			bookshelfactivity.postRefresh();
		}
	}
}
