/*
 * Plain mutable record whose public fields are set by the constructor in parameter order. Nothing
 * is checked, so null strings and any size or time are stored as given.
 */
package com.nd.android.pandareader.bookread.text;

/**
 * The appraisal of a local book file as AppraisalDatabase keeps it: the file and its size, the
 * online book it was found to be, and when that was found.
 */
public final class AppraisalInfo {

	public String filePath;
	public long size;
	public String bookId;
	public String bookName;
	public int resType;
	public long appraiseTime;

	public AppraisalInfo(String filePath, long size, String bookId, String bookName, int resType, long appraiseTime) {
		this.filePath = filePath;
		this.size = size;
		this.bookId = bookId;
		this.bookName = bookName;
		this.resType = resType;
		this.appraiseTime = appraiseTime;
	}
}
