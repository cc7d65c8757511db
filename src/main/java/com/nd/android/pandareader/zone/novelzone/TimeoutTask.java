/*
 * Runs on the Timer's own thread and hands everything to restartTimeoutCheck.
 */
package com.nd.android.pandareader.zone.novelzone;

import java.util.TimerTask;

/**
 * 目录请求超过时限后，在界面线程上做超时检查
 */
final class TimeoutTask extends TimerTask {
    final ROChapterActivity activity;

    TimeoutTask(ROChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.restartTimeoutCheck();
    }
}
