package com.nd.android.pandareader.bookread.text;

import android.view.View;

/**
 * The search panel's start button: starts searching the book for the keyword.
 */
final class FontClickListener implements View.OnClickListener {

	final TextViewerActivity activity;

	FontClickListener(TextViewerActivity textviewer) {
		activity = textviewer;
	}

	@Override
	public final void onClick(View view) {
		TextViewerActivity.startSearch(activity);
	}
}
