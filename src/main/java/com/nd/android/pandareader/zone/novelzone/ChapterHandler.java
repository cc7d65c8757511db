/*
 * Handler whose message 1 ends ROChapterActivity's waiting state: it stops the timeout timer,
 * clears the busy flag and hides the waiting view.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.os.Handler;
import android.os.Message;

/**
 * 消息 1：结束当前的等待状态
 */
final class ChapterHandler extends Handler {
    final ROChapterActivity activity;

    ChapterHandler(ROChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            // The timer is cancelled only if one was started, and busy is cleared before the
            // waiting view hides; other messages go to the default Handler.
            if (activity.timeoutTimer != null) {
                activity.timeoutTimer.cancel();
            }
            activity.isBusy = false;
            activity.hideWaiting();
        } else {
            super.handleMessage(msg);
        }
    }
}
