/*
 * Handles chapter-content results on the handler's thread; isBusy is cleared and the wait hidden
 * for every message, even for the ones passed on to Handler.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;

/**
 * 章节内容的结果：2 已得到内容（chapterContent），打开它；1 下载失败
 */
final class UiHandler extends Handler {
    final ROChapterActivity activity;

    UiHandler(ROChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        activity.isBusy = false;
        activity.hideWaiting();
        switch (msg.what) {
            case 2:
                // The chapter number counts pages from 1: page 3 at position 4 gives 2 *
                // CHAPTER_PAGE_SIZE + 4, while page 1 gives currentChapterPos alone.
                NovelZone.openChapter(activity, activity.chapterContent,
                        (activity.currentPage - 1) * ROChapterActivity.CHAPTER_PAGE_SIZE + activity.currentChapterPos,
                        activity.siteId, activity.bookId, "online");
                break;
            case 1:
                ToastUtil.show(R.string.download_fail);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
