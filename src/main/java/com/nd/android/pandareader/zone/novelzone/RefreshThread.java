/*
 * Sets needRefreshPaid and reads the paid set on the calling thread, then posts it to the UI
 * thread, where the adapter takes it and redraws; with no page loaded the adapter is null and the
 * set is dropped.
 */
package com.nd.android.pandareader.zone.novelzone;

import java.util.Set;

/**
 * 回到目录时重新查询已购买的章节并刷新列表
 */
final class RefreshThread implements Runnable {
    final ROChapterActivity activity;

    RefreshThread(ROChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.needRefreshPaid = true;
        final Set paid = activity.getPaidChapters();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.chapterListAdapter != null) {
                    activity.chapterListAdapter.setPaidChapters(paid);
                    activity.chapterListAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
