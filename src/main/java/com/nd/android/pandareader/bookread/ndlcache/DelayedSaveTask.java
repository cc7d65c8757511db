/*
 * Background thread that waits two seconds and then runs NdlBookCache.saveBookInfo without forced
 * replacement; saveBookInfoLater starts one per call.
 */
package com.nd.android.pandareader.bookread.ndlcache;

import com.nd.android.pandareaderlib.util.LogUtils;

final class DelayedSaveTask extends Thread {

    private final String bookFileName;
    private final String bookId;
    private final boolean forceReplace = false;
    private final boolean reserved = false;
    private final int resType;
    private final String readUrl;

    DelayedSaveTask(String bookFileName, String bookId, int resType, String readUrl) {
        this.bookFileName = bookFileName;
        this.bookId = bookId;
        this.resType = resType;
        this.readUrl = readUrl;
    }

    @Override
    public final void run() {
        // Sleeping while holding the shared lock makes queued tasks run one at a time, each
        // starting at least two seconds after the previous one finished; an interrupt only cuts
        // the wait short and the save still runs.
        synchronized (NdlBookCache.lock) {
            try {
                sleep(2000L);
            } catch (InterruptedException interruptedException) {
                LogUtils.debug(interruptedException);
            }
            boolean force = forceReplace;
            boolean flag = reserved;
            NdlBookCache.saveBookInfo(force, bookFileName, bookId, resType, readUrl);
            return;
        }
    }
}
