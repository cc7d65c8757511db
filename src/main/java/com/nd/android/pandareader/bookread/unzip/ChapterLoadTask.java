/*
 * Background step of ChapterLoader: it extracts the requested chapter, builds the chapter name
 * list from the book info when none was passed in, and then messages resultHandler. Message 1362
 * means the book info could not be read or lists no chapters. Message 0 leaves LoadResultHandler
 * to act on loader.resultType.
 */
package com.nd.android.pandareader.bookread.unzip;

import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;

final class ChapterLoadTask implements Runnable {
    final ChapterLoader loader;

    ChapterLoadTask(ChapterLoader loader) {
        super();
        this.loader = loader;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(500);
        } catch (Exception e) {
            LogUtils.error(e);
        }
        // A result of 0 ends here, and LoadResultHandler shows a format error for it.
        loader.resultType = BookUnzipper.extractBook(loader.absolutePath, loader.chapterName);
        if (loader.resultType == 0) {
            loader.resultHandler.sendEmptyMessage(0);
            return;
        }
        if (loader.chapters == null || loader.chapters.size() == 0) {
            if (!loader.bookInfo.parse()) {
                loader.resultHandler.sendEmptyMessage(1362);
                return;
            }

            int chapterNum = loader.bookInfo.getTotalChapters();
            if (chapterNum <= 0) {
                loader.resultHandler.sendEmptyMessage(1362);
                return;
            }

            loader.chapters = new ArrayList();
            // Names are fetched 1-based up to totalChapters; counts beyond the parsed names become
            // empty strings.
            for (int count = 0; count < chapterNum; count++) {
                String name = loader.bookInfo.getChapterName(count + 1);
                loader.chapters.add(name);
            }
        }
        if (loader.location == -2) {
            // 从第一章开始看
            loader.chapterName = (String) loader.chapters.get(0);
            loader.resultType = BookUnzipper.extractBook(loader.absolutePath, loader.chapterName);
        }
        loader.resultHandler.sendEmptyMessage(0);
    }
}
