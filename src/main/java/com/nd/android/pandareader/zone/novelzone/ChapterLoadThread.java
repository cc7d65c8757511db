/*
 * Calls ROChapterActivity.openChapter with the stored chapter index on this separate thread once
 * start is called, so the caller's thread is not held while the chapter is opened.
 */
package com.nd.android.pandareader.zone.novelzone;

/**
 * 在后台下载并打开一个免费章节
 */
final class ChapterLoadThread extends Thread {
    final ROChapterActivity activity;
    private final int index;

    ChapterLoadThread(ROChapterActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void run() {
        activity.openChapter(index);
    }
}
