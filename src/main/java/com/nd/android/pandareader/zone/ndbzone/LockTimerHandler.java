/*
 * Handler that answers any message by logging and calling the activity's onLockTimeout. The
 * package's timer tasks send it message 0 from their timer threads.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareaderlib.util.LogUtils;

final class LockTimerHandler extends Handler {
    final CartoonOnlineActivity activity;

    LockTimerHandler(CartoonOnlineActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void handleMessage(Message message) {
        LogUtils.debug("lock_timer_Handler");
        activity.onLockTimeout();
    }
}
