/*
 * Download-finish callback that clears isBusy and hides the waiting view whatever the outcome; it
 * changes no other activity state.
 */
package com.nd.android.pandareader.zone.novelzone;

import com.nd.android.pandareader.zone.chapter.DownloadFinishListener;

/**
 * 下载结束（包括出错）后结束等待状态
 */
final class ErrorListener implements DownloadFinishListener {
    final ROChapterActivity activity;

    ErrorListener(ROChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFinished() {
        activity.isBusy = false;
        activity.hideWaiting();
    }
}
