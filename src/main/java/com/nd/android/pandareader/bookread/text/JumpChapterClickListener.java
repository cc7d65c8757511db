/*
 * Sends a click on either jump button to the activity, choosing the direction by the clicked
 * view's id.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

/**
 * The jump button on the chapter-start and chapter-end panels: the head panel's goes into the
 * previous article, ending on its last page, the end panel's goes into the next one.
 */
final class JumpChapterClickListener implements View.OnClickListener {

	final TextViewerActivity activity;

	JumpChapterClickListener(TextViewerActivity textviewer) {
		activity = textviewer;
	}

	@Override
	public final void onClick(View view) {
		// Only the head button is matched by id; any other view using this listener is treated as
		// the end panel's button.
		if (view.getId() == R.id.jumpi_head) {
			TextViewerActivity.showPreviousChapter(activity, false, true);
		} else {
			TextViewerActivity.loadChapterInPlace(activity, true, 0, true);
		}
	}
}
