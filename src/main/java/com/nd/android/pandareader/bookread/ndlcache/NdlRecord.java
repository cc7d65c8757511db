/*
 * Mutable row passed to NdlDatabase.saveRecord. The constructor always sets resType to 5, matching
 * the ResType filter of NdlDatabase's queries, and leaves absoluteFileName null for the caller to
 * fill; saveRecord stores that path after stripping the storage root.
 */
package com.nd.android.pandareader.bookread.ndlcache;

public final class NdlRecord {
    public String absoluteFileName;
    public String bookId;
    public String bookName;
    public boolean newUpdate;
    public long latestUpdateTime;
    public int resType;
    public String readUrl;
    public int chapterNum;
    public int newChapterCount;

    public NdlRecord(String bookId, String bookName, long latestUpdateTime, String readUrl, boolean newUpdate,
            int chapterNum, int newChapterCount) {
        absoluteFileName = null;
        this.newUpdate = false;
        this.chapterNum = 0;
        this.newChapterCount = 0;
        this.bookId = bookId;
        this.bookName = bookName;
        resType = 5;
        this.latestUpdateTime = latestUpdateTime;
        this.readUrl = readUrl;
        this.newUpdate = newUpdate;
        this.chapterNum = chapterNum;
        this.newChapterCount = newChapterCount;
    }
}
