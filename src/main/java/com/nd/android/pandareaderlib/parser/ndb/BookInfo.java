/*
 * Returned by BookDocument.createPageLayer. path is kept but has no getter, so callers use only
 * the absolute offset and the percentage carried over from the BookPosition.
 */
package com.nd.android.pandareaderlib.parser.ndb;

/**
 * A position worked out from a BookPosition: the offset into the book file and the percentage read.
 */
public final class BookInfo {
    private String path;
    private long offset;
    private int percent;

    public BookInfo(String path, long offset, int percent) {
        this.path = path;
        this.offset = offset;
        this.percent = percent;
    }

    public final long getOffset() {
        return offset;
    }

    public final int getPercent() {
        return percent;
    }
}
