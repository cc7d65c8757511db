/*
 * Moves the text view to a stored page position once page turning has stopped, re-posting the
 * message every 500 ms until then.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareaderlib.util.LogUtils;

final class DelayedOffsetHandler extends Handler {
    final TextViewerActivity activity;

    DelayedOffsetHandler(TextViewerActivity textviewer) {
        activity = textviewer;
    }

    /**
     * Any message, not only 114, is held back while a page turn animates. Message.obtain copies it
     * because the queue recycles the original after this call returns.
     */
    @Override
    public final void handleMessage(Message message) {
        // retry later while the page is still animating
        if (activity.textDraw != null && activity.textDraw.isPageTurning())
            sendMessageDelayed(Message.obtain(message), 500L);
        else
        if (message.what == 114 && message.obj != null && (message.obj instanceof PagePosition)) {
            // Only message 114 carrying a PagePosition, the code the progress buttons post, jumps
            // to that position's actual offset and redraws. Failures are logged.
            try {
                PagePosition pageposition = (PagePosition) message.obj;
                if (pageposition != null) {
                    long offset = pageposition.getActualOffset();
                    activity.textDraw.setOffset(offset, 0, false, true);
                    activity.refreshTextView();
                }
            }
            catch (Exception exception) {
                LogUtils.error(exception);
            }
        } else
        {
            super.handleMessage(message);
        }
    }
}
