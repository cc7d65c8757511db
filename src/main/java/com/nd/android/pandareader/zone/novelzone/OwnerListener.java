/*
 * Task-finish callback that sets needRefreshPaid and calls refreshPaidList on whatever thread
 * invokes onDone.
 */
package com.nd.android.pandareader.zone.novelzone;

import com.nd.android.pandareader.zone.chapter.TaskListener;

/**
 * 批量下载结束后刷新已购买章节的显示
 */
final class OwnerListener implements TaskListener {
    final ROChapterActivity activity;

    OwnerListener(ROChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDone() {
        activity.needRefreshPaid = true;
        activity.refreshPaidList();
    }
}
