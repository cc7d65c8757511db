/*
 * Loads one catalog page through the activity's paymentHelper on this thread and always posts a
 * result to chapterHandler, even after a failure, so the waiting state is ended either way. The
 * timeout timer is cancelled before posting, so the timeout check does not also report a request
 * that has already finished.
 */
package com.nd.android.pandareader.zone.novelzone;

import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * 后台加载一页章节目录，结果交给 chapterHandler
 */
final class ChapterRequestThread extends Thread {
    final ROChapterActivity activity;
    private final String url;
    private final String novelId;
    private final boolean nextChapter;
    private final int pageIndex;
    private final PageIndex currentPosition;

    ChapterRequestThread(ROChapterActivity activity, String url, String novelId, boolean nextChapter,
            int pageIndex, PageIndex currentPosition) {
        this.activity = activity;
        this.url = url;
        this.novelId = novelId;
        this.nextChapter = nextChapter;
        this.pageIndex = pageIndex;
        this.currentPosition = currentPosition;
    }

    @Override
    public final void run() {
        Chapter[] chapters = null;
        try {
            chapters = activity.paymentHelper.loadCatalog(url, novelId, activity.siteId);
        } catch (Exception e) {
            LogUtils.error(e);
        }
        if (activity.timeoutTimer != null) {
            activity.timeoutTimer.cancel();
        }
        // The message is built from chapterHandler itself, so it is handled on that handler's
        // thread: what 0, arg1 the page number, arg2 1 when the next chapter should open after
        // loading.
        activity.chapterHandler.sendMessage(activity.chapterHandler.obtainMessage(0, pageIndex,
                nextChapter ? 1 : 0, new Object[] { chapters, currentPosition }));
    }
}
