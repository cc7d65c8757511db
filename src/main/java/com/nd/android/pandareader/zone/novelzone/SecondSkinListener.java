package com.nd.android.pandareader.zone.novelzone;

import com.nd.android.pandareader.zone.chapter.ChapterListener;

/**
 * 目录界面跟随正在等待或恢复的购买任务：进度变化时刷新列表，完成或停止时刷新购买状态
 */
final class SecondSkinListener implements ChapterListener {
    final ROChapterActivity activity;

    SecondSkinListener(ROChapterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStart() {
        activity.isBusy = true;
    }

    @Override
    public final void onProgress(int index, String key) {
        if (activity.chapterListAdapter != null) {
            activity.chapterListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onPercent(int percent) {
    }

    @Override
    public final void onStateChanged(int state) {
        if (state == 1) {
            activity.needRefreshPaid = true;
            activity.refreshPaidList();
        }
    }

    @Override
    public final void onStopped() {
        activity.isBusy = false;
        activity.hideWaiting();
        activity.needRefreshPaid = true;
        activity.refreshPaidList();
    }
}
