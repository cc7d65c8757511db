/*
 * Serializable value holder for one book's metadata. NdlBookCache.readBookInfoFromNdl fills it
 * from the BookInfo.xml entry inside an .ndl archive, and saveBookInfo reads it back to decide
 * whether an existing archive already matches. Every field is an unvalidated string that changes
 * only through these accessors.
 */
package com.nd.android.pandareader.bookread.ndlcache;

import java.io.Serializable;

public final class BookInfo implements Serializable {
    private String author;
    private String bookId;
    private String bookName;
    private String imgUrl;
    private String introduction;
    private String readUrl;
    /**
     * Kept as text; saveBookInfo converts it with Integer.parseInt, so a non-numeric value there
     * throws and abandons that save.
     */
    private String resType;

    public final String getAuthor() {
        return author;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    public final String getBookId() {
        return bookId;
    }

    public final void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public final String getBookName() {
        return bookName;
    }

    public final void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public final String getImgUrl() {
        return imgUrl;
    }

    public final void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public final String getIntroduction() {
        return introduction;
    }

    public final void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public final String getReadUrl() {
        return readUrl;
    }

    public final void setReadUrl(String readUrl) {
        this.readUrl = readUrl;
    }

    public final String getResType() {
        return resType;
    }

    public final void setResType(String resType) {
        this.resType = resType;
    }
}
