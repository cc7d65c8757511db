/*
 * Timer task that posts empty message 0 to the activity's lock handler from the timer thread, and
 * does nothing when that handler is null.
 */
package com.nd.android.pandareader.zone.ndbzone;

import java.util.TimerTask;

final class ActivityPingTask extends TimerTask {
    final CartoonOnlineActivity activity;

    ActivityPingTask(CartoonOnlineActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void run() {
        if (activity.lockHandler != null) {
            activity.lockHandler.sendEmptyMessage(0);
        }
    }
}
