/*
 * Click handler for a search in the book. An empty keyword does nothing. A new keyword, or no open
 * fetcher, rebuilds the search state. Then the loading flag is set and startSearch runs.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

import com.nd.android.pandareaderlib.file.PageFetcher;

/**
 * The search panel's start button: searches the book for the keyword, from the page shown on; a
 * press with the same keyword goes on to the next match.
 */
final class FontClickListener implements View.OnClickListener {

	final TextViewerActivity activity;

	FontClickListener(TextViewerActivity textviewer) {
		activity = textviewer;
	}

	@Override
	public final void onClick(View view) {
		String keyword = activity.jumpEdit.getText().toString();
		if (keyword.length() == 0) {
			return;
		}
		// chapterTitle holds the last searched keyword here, so repeating it keeps the open
		// fetcher and its position, and the search goes on from there.
		if (activity.pageFetcher == null || !keyword.equals(activity.chapterTitle)) {
			if (activity.pageFetcher != null) {
				// The old fetcher is closed before it is replaced.
				activity.pageFetcher.close();
			}
			activity.pageFetcher = new PageFetcher(activity.filePath);
			// In read mode 0 the search starts at the current position; in any other mode it
			// starts at the start of the chapter.
			activity.pageFetcher.seek(activity.settings.getReadMode() == 0 ? activity.textDraw.getCurrentPos()
					: activity.textDraw.getChapterStart(), true);
			activity.chapterTitle = keyword;
			// The text buffer, minimum page and jump target are reset so that nothing from the
			// previous keyword's matches carries over.
			activity.textBuffer = null;
			activity.minPage = -1;
			activity.jumpTarget = 0;
		}
		activity.isLoadingChapter = true;
		TextViewerActivity.startSearch(activity);
	}
}
