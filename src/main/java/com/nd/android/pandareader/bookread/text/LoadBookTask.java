/*
 * Creates the book's BookInfo from its real path on a background thread. Back on the UI thread, it
 * sends message 1 if content was flagged as loaded.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.AsyncTask;

import com.nd.android.pandareaderlib.book.BookInfo;

final class LoadBookTask extends AsyncTask {
    final TextViewerActivity activity;

    LoadBookTask(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        // Message 105 is sent from the worker thread as soon as the info exists, and the result is
        // always true.
        activity.bookInfo = new BookInfo(activity.realPath, 0L);
        if (activity.handler != null)
            activity.handler.sendEmptyMessage(105);
        return Boolean.valueOf(true);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean loaded = (Boolean) result;
        super.onPostExecute(loaded);
        if (loaded.booleanValue() && activity.contentLoaded) {
            // The flag is cleared first, so a later task finishing sends no second message 1.
            activity.contentLoaded = false;
            if (activity.handler != null)
                activity.handler.sendEmptyMessage(1);
        }
    }
}
