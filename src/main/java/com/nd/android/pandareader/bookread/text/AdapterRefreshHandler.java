/*
 * Refreshes the activity's bookmark list when a message with what 0 arrives. Every other code goes
 * to the base Handler.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

final class AdapterRefreshHandler extends Handler {
    final TextViewerActivity activity;

    AdapterRefreshHandler(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    @Override
    public final void handleMessage(Message message) {
        switch(message.what) {
        default:
            super.handleMessage(message);
            break;

        case 0:
            // A refresh that arrives while the gallery is flinging is dropped, not retried, so the
            // list redraws only when a later message comes in.
            if (activity.bookmarkAdapter != null && !activity.bookGallery.isFlinging())
                activity.bookmarkAdapter.notifyDataSetChanged();
            break;
        }
    }
}
