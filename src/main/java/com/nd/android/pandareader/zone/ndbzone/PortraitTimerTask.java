package com.nd.android.pandareader.zone.ndbzone;

import java.util.TimerTask;

/**
 * Posts message 0 to the lock handler after a switch to portrait.
 */
final class PortraitTimerTask extends TimerTask {
    final OrientationHandler owner;

    PortraitTimerTask(OrientationHandler orientationHandler) {
        this.owner = orientationHandler;
    }

    @Override
    public final void run() {
        if (owner.activity.lockHandler != null) {
            owner.activity.lockHandler.sendEmptyMessage(0);
        }
    }
}
