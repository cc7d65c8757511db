package com.nd.android.pandareader.bookread.text;

import com.nd.android.pandareader.bookread.scan.ImportListener;

/**
 * Saves the reading position while an import runs, then refreshes the view when the import
 * finishes.
 */
final class ReadStateListener implements ImportListener {
    final TextViewerActivity activity;

    ReadStateListener(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final void onStart() {
        activity.showWaiting(true, 0);
        // Only acts when the text is loaded and the activity is not idle.
        if (activity.textDraw != null && !activity.isIdle && activity.textDraw.isLoaded()) {
            activity.textDraw.prepareState();
            // Mode 0 keeps the page position and mode 1 the scroll position; other modes leave the
            // saved values as they were.
            switch (activity.settings.getReadMode()) {
                case 0:
                    activity.pageLocation = activity.textDraw.getPageLocation();
                    activity.lineOffset = activity.textDraw.getLineOffset();
                    break;

                case 1:
                    activity.pageLocation = activity.textDraw.getScrollPageLocation();
                    activity.lineOffset = activity.textDraw.getScrollLineOffset();
                    break;
            }
            activity.currentPosition = (int)activity.textDraw.getCurrentPosition();
            activity.chapterLoading = false;
            // A load starts only if the chapter has not loaded yet.
            if (!activity.isChapterLoaded) {
                TextViewerActivity.prepareChapterLoad(activity);
                activity.startLoad();
            }
        }
    }

    @Override
    public final void onFinish() {
        activity.hideWaiting();
        activity.refreshAfterImport();
    }
}
