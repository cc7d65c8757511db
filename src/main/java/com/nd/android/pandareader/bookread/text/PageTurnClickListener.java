/*
 * Any click calls the activity's exitReader; the clicked view is not examined.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

/**
 * The title bar's back button: leaves the reader.
 */
final class PageTurnClickListener implements View.OnClickListener {

	final TextViewerActivity activity;

	PageTurnClickListener(TextViewerActivity textviewer) {
		activity = textviewer;
	}

	@Override
	public final void onClick(View view) {
		activity.exitReader();
	}
}
