/*
 * Plain mutable record whose public fields hold the constructor arguments in the same order. The
 * URLs and texts are kept as strings with no checks, so any of them may be null.
 */
package com.nd.android.pandareader.bookread.text;

/**
 * An online book as the recommendation and search lists give it.
 */
public final class BookInfo {

	public String author;
	public String bookName;
	public String bookId;
	public String resTypeCaption;
	public String imgUrl;
	public String readUrl;
	public String introduction;

	public BookInfo(String author, String bookName, String bookId, String resTypeCaption, String imgUrl,
			String readUrl, String introduction) {
		this.author = author;
		this.bookName = bookName;
		this.bookId = bookId;
		this.resTypeCaption = resTypeCaption;
		this.imgUrl = imgUrl;
		this.readUrl = readUrl;
		this.introduction = introduction;
	}
}
