/*
 * Wraps a MagazineDownloader whose handleMessage is overridden. On message 10000 it reads the
 * downloader's chapter names and passes the one at the stored index within the loaded page to
 * onChapterLoaded; every other message goes to the downloader. The setters forward their values to
 * the downloader, and the index is also kept here, so the lookup uses whatever index was set last.
 */
package com.nd.android.pandareader.bookread.ndb.chapter.task;

import android.os.Message;

import com.nd.android.pandareader.bookread.ndb.cache.MagazineDownloader;

import java.util.List;

/**
 * Fetches the chapter list of an online book (its index file, loaded by the magazine downloader
 * a page of 20 chapters at a time) and hands the name of the chapter set with setChapterIndex to
 * onChapterLoaded, on the thread that made the task.
 */
public abstract class ChapterLoadTask {
    private int chapterIndex;
    private final MagazineDownloader loader = new MagazineDownloader() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10000) {
                List names = getChapterNames();
                // The list holds one page of 20, so chapter 45 gives 45 % 20 = 5, the sixth name.
                // A negative index stays negative and fails the range check, so nothing is
                // reported.
                int position = chapterIndex % 20;
                if (names != null && position >= 0 && position < names.size()) {
                    onChapterLoaded((String) names.get(position));
                }
            } else {
                super.handleMessage(msg);
            }
        }
    };

    public ChapterLoadTask() {
    }

    public final void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
        loader.setChapterIndex(chapterIndex);
    }

    public final void setBookName(String bookName) {
        loader.setSourceUrl(bookName);
    }

    public final void setPrimevalUrl(String url) {
        loader.setActionUrl(url);
    }

    /** Loads the chapter list of the book with id bookId after delayMillis */
    public final void start(String bookId, int delayMillis) {
        // Long.parseLong throws NumberFormatException for an id that is not a whole number.
        loader.openBookChapters(Long.parseLong(bookId), delayMillis);
    }

    protected abstract void onChapterLoaded(String chapterName);
}
