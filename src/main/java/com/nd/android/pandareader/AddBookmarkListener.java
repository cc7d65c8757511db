/*
 * Dialog button handler that saves a bookmark labelled with the text in the dialog's input box,
 * then reports the result to an optional callback.
 */
package com.nd.android.pandareader;

import android.content.DialogInterface;
import android.widget.EditText;

import com.nd.android.pandareaderlib.parser.ndb.Callback;

final class AddBookmarkListener implements DialogInterface.OnClickListener {

	final BaseActivity activity;
	private final EditText inputBox;
	private final String bookId;
	private final long anchor;
	private final float percent;
	private final int bookType;
	private final Callback callback;
	AddBookmarkListener(BaseActivity activity, EditText inputBox,
			String bookId, long anchor, float percent, int bookType, Callback callback) {
		
		this.activity = activity;
		this.inputBox = inputBox;
		this.bookId = bookId;
		this.anchor = anchor;
		this.percent = percent;
		this.bookType = bookType;
		this.callback = callback;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String label = inputBox.getText().toString().trim();
		// A label that is empty after trimming makes the click do nothing: no bookmark is added
		// and no callback fires.
		if(label.length() != 0) {
			// add a bookmark with the entered label
			int ret = activity.addBookmark(bookId, label, anchor, percent, bookType);
			if(callback != null) {
				// Only the results 1 and -1 reach the callback. Any other value from addBookmark
				// reaches neither method.
				if(ret == 1) {
					callback.onSuccess(ret);
				}
				else if(ret == -1) {
					callback.onFailure();
				}
			}
		}
	}
}
