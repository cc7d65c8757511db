/*
 * A Handler that, on any message, takes the DownloadData that ZoneTaskManager holds and, unless
 * the BookShopActivity is finishing, starts its download through NdActionHelper.
 */
package com.nd.android.pandareader.zone;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;

/**
 * A moment after the store comes back, starts the download a purchase left with the task manager
 * (a book bought on a page opened from the store is downloaded there).
 */
final class DelayedHandler extends Handler {
    final BookShopActivity activity;

    DelayedHandler(BookShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // The message's what and obj are ignored; only the pending data matters.
        DownloadData data = ZoneTaskManager.getInstance().getDownloadData();
        if (data != null && !activity.isFinishing()) {
            // The data is cleared before the download starts so a second message does not start it
            // again; while the activity is finishing it is left in place for a later message.
            ZoneTaskManager.getInstance().setDownloadData(null);
            NdActionHelper.startDownloadAction(activity, data);
        }
    }
}
