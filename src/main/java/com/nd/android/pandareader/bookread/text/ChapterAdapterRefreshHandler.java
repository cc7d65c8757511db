/*
 * Handler, working on the activity's looper, that asks the chapter adapter to redraw its items.
 * Any other code goes to the base Handler, which does nothing with it.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Refreshes the chapter adapter when it receives message 0.
 */
final class ChapterAdapterRefreshHandler extends Handler {
    final TextViewerActivity activity;

    ChapterAdapterRefreshHandler(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final void handleMessage(Message message) {
        switch(message.what) {
        default:
            super.handleMessage(message);
            break;

        case 0:
            // The refresh is skipped while the chapter gallery flings, and that message is not
            // resent later.
            if (activity.chapterAdapter != null && !activity.chapterGallery.isFlinging())
                activity.chapterAdapter.notifyDataSetChanged();
            break;
        }
    }
}
