/*
 * Immutable pair of a catalog page and a chapter index, fixed in the constructor; nothing checks
 * the range, so negative values pass through.
 */
package com.nd.android.pandareader.zone.novelzone;

/**
 * A chapter asked for in the chapter list: the catalog page it is on and its index.
 */
public final class ChapterIndexRequest
{
    private final int page;

    private final int index;

    public ChapterIndexRequest(int page, int index)
    {
        this.page = page;
        this.index = index;
    }

    public int getPage()
    {
        return page;
    }

    public int getIndex()
    {
        return index;
    }
}
