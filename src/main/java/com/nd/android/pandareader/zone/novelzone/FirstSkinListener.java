/*
 * Bridges download-task callbacks to the catalog screen. Progress numbers go straight to
 * chapterDownloader.postProgress, while list refreshes and end-of-task work are posted with
 * runOnUiThread, because the callbacks arrive on the download thread. Every ending path, whether a
 * state change, a failure or a stop, runs the same taskEnded runnable, which clears the busy state
 * and asks again for the paid chapters.
 */
package com.nd.android.pandareader.zone.novelzone;

import com.nd.android.pandareader.common.ResultMessage;
import com.nd.android.pandareader.zone.chapter.ChapterAdvancer;
import com.nd.android.pandareader.zone.chapter.ChapterListener;
import com.nd.android.pandareader.zone.chapter.PurchaseUtil;

/**
 * 目录界面跟随等待开始或正在恢复的购买任务：进度交给批量下载按钮，章节下载后刷新列表，完成、失败或停止时刷新购买状态；失败时按服务的回答处理（登录、充值、提示，批量订阅的目录随之关闭）。
 * 回调来自下载线程，界面操作转到界面线程进行。
 */
final class FirstSkinListener implements ChapterListener {
    final ROChapterActivity activity;

    /**
     * One shared instance is reused for every per-chapter callback; the null check covers a
     * catalog page that has not loaded yet.
     */
    private final Runnable refreshList = new Runnable() {
        @Override
        public void run() {
            if (activity.chapterListAdapter != null) {
                activity.chapterListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * needRefreshPaid is set just before refreshPaidList, as every paid-refresh path in this
     * package does.
     */
    private final Runnable taskEnded = new Runnable() {
        @Override
        public void run() {
            activity.isBusy = false;
            activity.hideWaiting();
            activity.needRefreshPaid = true;
            activity.refreshPaidList();
        }
    };

    FirstSkinListener(ROChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStart() {
        activity.isBusy = true;
    }

    @Override
    public final void onPrepared(ChapterAdvancer task, boolean finished, String tempPath) {
        // A task that is already finished when it is prepared leaves the screen not busy.
        activity.isBusy = !finished;
    }

    @Override
    public final void onProgress(int index, String key) {
        activity.runOnUiThread(refreshList);
    }

    @Override
    public final void onProgress(int progress) {
        // Both progress callbacks are dropped when no batch-download button exists.
        if (activity.chapterDownloader != null) {
            activity.chapterDownloader.postProgress(progress);
        }
    }

    @Override
    public final void onPercent(int percent) {
        if (activity.chapterDownloader != null) {
            activity.chapterDownloader.postProgress(percent);
        }
    }

    @Override
    public final void onChapterDownloaded(String chapterName, String key) {
        activity.runOnUiThread(refreshList);
    }

    @Override
    public final void onStateChanged(int state) {
        // Any state value is treated as the end of the task.
        activity.runOnUiThread(taskEnded);
    }

    @Override
    public final void onFailed(final ResultMessage message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The failure message is dispatched first (login, top-up or notice), then the
                // shared end-of-task steps run in the same UI-thread pass.
                PurchaseUtil.dispatchMessage(activity, message, null);
                taskEnded.run();
            }
        });
    }

    @Override
    public final void onStopped() {
        activity.runOnUiThread(taskEnded);
    }
}
