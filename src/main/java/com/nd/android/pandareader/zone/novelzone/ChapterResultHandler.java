/*
 * Handles the what-0 result from ChapterRequestThread: it ends the busy and loading state, then
 * either reports a network failure or installs the page into the activity's list and paging
 * fields. Afterwards it opens at most one chapter, chosen by a fixed priority.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.os.Message;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;

/**
 * 显示加载完成的目录页，并打开需要跳转到的章节
 */
final class ChapterResultHandler extends ChapterUiHandler {
    final ROChapterActivity activity;

    ChapterResultHandler(ROChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what != 0) {
            super.handleMessage(msg);
            return;
        }
        Object[] result = (Object[]) msg.obj;
        Chapter[] chapters = (Chapter[]) result[0];
        PageIndex position = (PageIndex) result[1];
        activity.isBusy = false;
        activity.isLoading = false;
        activity.hideWaiting();
        // On failure, status 1 is set and chapterItems, currentPage and the adapter keep their
        // earlier page.
        if (chapters == null || chapters.length == 0) {
            activity.setStatus(1);
            ToastUtil.show(R.string.common_message_netConnectFail);
            return;
        }
        activity.chapterItems = chapters;
        activity.currentPage = msg.arg1;
        activity.pageCount = activity.paymentHelper.getPageTotal();
        activity.chapterListSize = chapters.length;
        // A new adapter is built for every loaded page and is given paidChapterSet, so paid marks
        // still show after a page change.
        activity.chapterListAdapter = new ChapterListAdapter(activity, chapters);
        activity.chapterListAdapter.setPaidChapters(activity.paidChapterSet);
        if (activity.contentList != null) {
            activity.contentList.setAdapter(activity.chapterListAdapter);
        }
        activity.setStatus(0);
        activity.updatePageButtons();
        activity.updatePageIndicator(activity.currentPage, activity.pageCount);
        // the batch subscription's list (TROChapterActivity) stays hidden: its batch menu is shown over it
        if (activity.showContentMenu && activity.chapterDownloader != null) {
            activity.chapterDownloader.showMenu();
        }

        // Priority: arg2 1 opens index 0; else a previous-chapter move opens the last entry (20
        // chapters gives index 19) and a next-chapter move opens index 0, each clearing its flag;
        // else the requested offset opens only if it lies inside the page, so offset 20 on a
        // 20-chapter page opens nothing.
        if (msg.arg2 == 1) {
            activity.clickChapter(0);
        } else if (activity.isPrevNavigating) {
            activity.isPrevNavigating = false;
            activity.clickChapter(chapters.length - 1);
        } else if (activity.isNextNavigating) {
            activity.isNextNavigating = false;
            activity.clickChapter(0);
        } else if (position != null && position.offset < chapters.length) {
            activity.clickChapter(position.offset);
        }
    }
}
