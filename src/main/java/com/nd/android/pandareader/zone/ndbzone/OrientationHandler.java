/*
 * Reacts to orientation messages for the cartoon activity using two static flags shared through
 * CartoonOnlineActivity. Message 1 turns the screen when the orientation setting is 1 and the last
 * report was portrait, then restarts lockTimer so a LandscapeTimerTask fires after 3000 ms.
 * Message 2 does the same for setting 0 coming from landscape, using a PortraitTimerTask.
 */
package com.nd.android.pandareader.zone.ndbzone;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.Timer;

final class OrientationHandler extends Handler {
    final CartoonOnlineActivity activity;

    OrientationHandler(CartoonOnlineActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 1) {
            if (activity.settingContent != null && activity.settingContent.getScreenOrientation() == 1 && CartoonOnlineActivity.orientationReady && CartoonOnlineActivity.portrait) {
                LogUtils.error("isLANDSCAPE");
                activity.changeOrientation();
                if (activity.lockTimer != null) {
                    activity.lockTimer.cancel();
                }
                // The previous timer is cancelled first, so only the newest timeout stays pending.
                activity.lockTimer = new Timer();
                activity.lockTimer.schedule(new LandscapeTimerTask(this), 3000);
            }
            // orientationReady is first set by message 1, so the first landscape report never
            // turns the screen, and message 2 alone never sets it.
            CartoonOnlineActivity.orientationReady = true;
            CartoonOnlineActivity.portrait = false;
        }
        if (message.what == 2) {
            if (activity.settingContent != null && activity.settingContent.getScreenOrientation() == 0 && CartoonOnlineActivity.orientationReady && !CartoonOnlineActivity.portrait) {
                activity.changeOrientation();
                if (activity.lockTimer != null) {
                    activity.lockTimer.cancel();
                }
                activity.lockTimer = new Timer();
                activity.lockTimer.schedule(new PortraitTimerTask(this), 3000);
            }
            CartoonOnlineActivity.portrait = true;
        }
    }
}
