/*
 * Timer task that logs a debug line, then posts message 0 to the activity's lock handler, skipping
 * the post when that handler is null.
 */
package com.nd.android.pandareader.zone.ndbzone;

import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.TimerTask;

final class LockTimerTask extends TimerTask {
    final CartoonOnlineActivity activity;

    LockTimerTask(CartoonOnlineActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void run() {
        LogUtils.debug("lock_timer new TimerTask");
        if (activity.lockHandler != null) {
            activity.lockHandler.sendEmptyMessage(0);
        }
    }
}
