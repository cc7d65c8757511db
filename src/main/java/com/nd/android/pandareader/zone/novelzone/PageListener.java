/*
 * Turns batch-download button events into download tasks. Event 3 hands the clicked link to
 * NdActionHelper; events 0 to 2 build the matching task, give it the book, catalog URL, site and
 * activity, then start a new thread that feeds it the loaded chapter page and the free URL and
 * runs ResultTaskThread, which starts the task on the UI thread. Any other event value does
 * nothing.
 */
package com.nd.android.pandareader.zone.novelzone;

import com.nd.android.pandareader.zone.chapter.ChapterAdvancer;
import com.nd.android.pandareader.zone.chapter.DownloadEventListener;
import com.nd.android.pandareader.zone.chapter.FreeChapterDownloadTask;
import com.nd.android.pandareader.zone.chapter.PageDownloadTask;
import com.nd.android.pandareader.zone.chapter.PaidChapterDownloadTask;
import com.nd.android.pandareader.zone.chapter.PurchaseUtil;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;

/**
 * 批量下载按钮的事件：0 下载全部免费章节（逐页，到第一个未购买的收费章节为止），1 从最近打开的章节起下载 20 章，
 * 2 从最近打开的章节起下载其后全部章节（收费章节先经支付服务购买），下载到目录界面读取章节的位置；3 为点中的优惠链接，交给 action 处理；重新请求时重新加载当前目录页
 */
final class PageListener implements DownloadEventListener {
    final ROChapterActivity activity;

    PageListener(ROChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDowning(int progress, String current_ResId, ChapterIndexRequest info) {
        if (progress == 3) {
            NdActionHelper.create(activity).handleUrlFlag(current_ResId, false);
        } else if (progress == 0 || progress == 1 || progress == 2) {
            final ChapterAdvancer task;
            if (progress == 0) {
                task = new PageDownloadTask(activity.bookId, activity.bookName);
            } else if (progress == 1) {
                // The ranged task is given the position in the page, the current page and the page
                // count, so the range begins at the chapter opened last.
                task = new FreeChapterDownloadTask(activity.bookId, activity.bookName);
                ((FreeChapterDownloadTask) task).setRange(activity.currentChapterPos, activity.currentPage,
                        activity.pageCount, 0);
            } else {
                // The paid task takes an absolute chapter index from PurchaseUtil.calcIndex, built
                // from the position in the page and the page number, then the pages from
                // currentPage to pageCount.
                task = new PaidChapterDownloadTask(activity.bookId, activity.bookName,
                        PurchaseUtil.calcIndex(activity.currentChapterPos, activity.currentPage));
                ((PaidChapterDownloadTask) task).setRange(activity.currentPage, activity.pageCount);
            }
            task.setBookInfo(activity.chaptersUrl, activity.siteId, null);
            task.setTitle(activity.bookName);
            task.setSource(activity.bookName);
            task.setActivity(activity);
            // Only event 0 reports to firstSkinListener; events 1 and 2 report to
            // secondSkinListener.
            task.setListener(progress == 0 ? activity.firstSkinListener : activity.secondSkinListener);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    task.onChaptersReady(activity.chapterItems, activity.paymentHelper.getFreeUrl());
                    // run is called directly, so the paid-chapter query runs on this background
                    // thread before the task is posted to the UI thread.
                    new ResultTaskThread(activity, task).run();
                }
            }).start();
        }
    }

    @Override
    public final void onStart() {
        activity.needRefreshPaid = true;
    }

    @Override
    public final void onRetry() {
        activity.needRefreshPaid = true;
        // Retry reloads the current page with no next-chapter jump and no target position, so no
        // chapter is opened afterwards.
        activity.requestChapter(activity.bookId, activity.siteId, activity.currentPage, false, null);
    }
}
