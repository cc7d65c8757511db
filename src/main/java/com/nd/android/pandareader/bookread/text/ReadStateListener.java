/*
 * Reacts to the start and end of an import. Start shows the waiting indicator and, when a page is
 * loaded and the activity is not idle, saves the reading position and stops auto scrolling. Finish
 * hides the indicator and redraws.
 */
package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.bookread.scan.ImportListener;

final class ReadStateListener implements ImportListener {
    final TextViewerActivity activity;

    ReadStateListener(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final void onStart() {
        activity.showWaiting(true, 0);
        if (activity.textDraw != null && !activity.isIdle && activity.textDraw.isPageLoaded()) {
            activity.textDraw.resetScroll();
            // Mode 0 saves the current position and character index, and mode 1 saves the chapter
            // start and visible line count. Other modes keep the old values.
            switch (activity.settings.getReadMode()) {
                case 0:
                    activity.pageLocation = activity.textDraw.getCurrentPos();
                    activity.lineOffset = activity.textDraw.getCurrentCharIndex();
                    break;

                case 1:
                    activity.pageLocation = activity.textDraw.getChapterStart();
                    activity.lineOffset = activity.textDraw.getVisibleLineCount();
                    break;
            }
            activity.actualOffset = (int)activity.textDraw.getCurrentPos();
            // Clearing chapterLoading ends the auto page-turn thread's loop.
            activity.chapterLoading = false;
            // Content is reloaded here only when isChapterLoaded is false.
            if (!activity.isChapterLoaded) {
                TextViewerActivity.markChapterLoaded(activity);
                activity.loadContent();
            }
        }
    }

    @Override
    public final void onFinish() {
        activity.hideWaiting();
        activity.refreshTextView();
    }
}
