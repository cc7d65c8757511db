/*
 * Keeps an ordered queue of page numbers, with no duplicates, alongside a base offset. reset must
 * run before any other call, because the list is only created there. Consumers take pages in the
 * order they were added by calling getFirst and then removeFirst.
 */
package com.nd.android.pandareader.bookread.ndb.cache;

import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.ArrayList;

final class PageIndexList {
    private long                baseOffset;
    private ArrayList<Integer>  pages;
    final MagazineDownloader owner;

    PageIndexList(MagazineDownloader magazineDownloader) {
        owner = magazineDownloader;
    }

    public final long getBaseOffset() {
        return baseOffset;
    }

    public final synchronized void addPage(int pageIndex) {
        // contains compares boxed values, so adding 5 twice keeps a single entry.
        if (!pages.contains(pageIndex)) {
            LogUtils.debug("add : +++++++  " + pageIndex);
            pages.add(pageIndex);
        }
    }

    public final void reset(long baseOffset) {
        this.baseOffset = baseOffset;
        pages = new ArrayList<Integer>();
    }

    public final int getFirst() {
        // Returns -1 instead of throwing when the queue is empty, so callers must test for -1.
        if (pages.size() <= 0) {
            LogUtils.error("error!");
            return -1;
        }
        return pages.get(0);
    }

    public final boolean containsPage(int pageIndex) {
        return pages.contains(pageIndex);
    }

    public final int size() {
        return pages.size();
    }

    public final void removeFirst() {
        // Throws IndexOutOfBoundsException on an empty list, so check size first.
        pages.remove(0);
        LogUtils.debug("remove : +++++++  " + "0");
    }
}
