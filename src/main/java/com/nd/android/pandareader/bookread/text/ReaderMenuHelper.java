/*
 * hide passes the menu close to TextViewerActivity.hideMenuImmediately for the activity it holds.
 */
package com.nd.android.pandareader.bookread.text;

/**
 * Closes the reader's menu bars when another panel (the jump panel) takes the screen.
 */
final class ReaderMenuHelper {

	final TextViewerActivity activity;

	ReaderMenuHelper(TextViewerActivity activity) {
		this.activity = activity;
	}

	final void hide() {
		TextViewerActivity.hideMenuImmediately(activity);
	}
}
