/*
 * Forces a fresh paid-chapter query on the calling thread and ignores the returned set, then posts
 * runDownloadTask to the UI thread, so the task starts only after the query has finished.
 */
package com.nd.android.pandareader.zone.novelzone;

import com.nd.android.pandareader.zone.chapter.ChapterAdvancer;

/**
 * 登录后继续购买任务：先刷新已购买的章节，再在界面线程上启动任务
 */
final class ResultTaskThread implements Runnable {
    final ROChapterActivity activity;
    private final ChapterAdvancer task;

    ResultTaskThread(ROChapterActivity activity, ChapterAdvancer task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public final void run() {
        activity.needRefreshPaid = true;
        activity.getPaidChapters();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.runDownloadTask(task);
            }
        });
    }
}
