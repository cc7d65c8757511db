/*
 * Click handler that ignores which view was clicked and calls validateContent on the comment
 * activity each time.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

/**
 * The back button leaves the comment screen the way the back key does, through validateContent.
 */
final class CommentBackClickListener implements View.OnClickListener {

	final CommentActivity activity;

	CommentBackClickListener(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.validateContent();
	}
}
