package com.nd.android.pandareader.zone.novelzone;

import com.nd.android.pandareader.zone.chapter.DownloadEventListener;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;

/**
 * 批量下载按钮的事件：3 为点中的优惠链接，交给 action 处理；重新请求时重新加载当前目录页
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
        }
    }

    @Override
    public final void onStart() {
        activity.needRefreshPaid = true;
    }

    @Override
    public final void onRetry() {
        activity.needRefreshPaid = true;
        activity.requestChapter(activity.bookId, activity.siteId, activity.currentPage, false, null);
    }
}
