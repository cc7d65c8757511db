/*
 * Opens the activity's chapter list when run. Any exception is printed rather than passed up to
 * whatever runs this runnable.
 */
package com.nd.android.pandareader.bookread.text;

final class DeferredInitRunnable implements Runnable {
    final TextViewerActivity activity;

    DeferredInitRunnable(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final void run() {
        try {
            activity.openChapterList();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
