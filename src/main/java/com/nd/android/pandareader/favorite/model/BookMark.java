/*
 * Plain data holder for a reading position, which the bookmark code reads through the BookmarkData
 * interface. It has no logic beyond getters and setters, and many of them are aliases of one
 * field, so a value set through one name shows through all its aliases and the last write wins.
 * Nothing is checked or copied: fields keep Java defaults (null or 0) until set, and any value,
 * including null or a negative offset, is stored as given.
 */
package com.nd.android.pandareader.favorite.model;

import com.nd.android.pandareaderlib.bookmark.model.BookmarkData;

/**
 * A bookmark: a saved reading position in a book, with its chapter, summary and sync state.
 */
public class BookMark implements BookmarkData {
	/**
	 * Held as text; setBookId(long) stores the decimal form.
	 */
	private String bookId;
	private String name;
	private String path;
	/**
	 * Book file path, written by setFilePath, setAbsolutePath and the String overload of
	 * setLocation.
	 */
	private String filePath;
	/**
	 * Offset in the book, read by getLocation and getOffset and written by setOffset and the long
	 * overload of setLocation.
	 */
	private long location;
	private int sectOffset;
	private int actualOffset;
	private int beginOffset;
	private int chapterIndex;
	private String chapterName;
	private int pageIndex;
	private int lineIndex;
	private String summary;
	private int percent;
	private long time;
	private long dirtyTime;
	private String timeStr;
	private int type;
	private int bookType;
	private int resType;
	private int source;
	private int flags;
	private int catalogId;
	private String keyword;
	private String readId;
	private String md5;
	private String url;
	private String bookUrl;
	private int delFlag;
	private int syncFlag;
	private int linkType;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String value) {
		this.bookId = value;
	}

	/**
	 * Example: setBookId(1024L) makes getBookId return the string "1024".
	 */
	public void setBookId(long value) {
		this.bookId = String.valueOf(value);
	}

	/**
	 * Same field as getName.
	 */
	public String getMarkName() {
		return name;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String value) {
		this.path = value;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getAbsolutePath() {
		return filePath;
	}

	public void setFilePath(String value) {
		this.filePath = value;
	}

	public void setAbsolutePath(String value) {
		this.filePath = value;
	}

	/**
	 * The String overload writes filePath, not location: setLocation("a.txt") changes getFilePath,
	 * while setLocation(5L) changes getLocation.
	 */
	public void setLocation(String value) {
		this.filePath = value;
	}

	public long getLocation() {
		return location;
	}

	public long getOffset() {
		return location;
	}

	public void setOffset(long value) {
		this.location = value;
	}

	public void setLocation(long value) {
		this.location = value;
	}

	public int getSectOffset() {
		return sectOffset;
	}

	/**
	 * Returns sectOffset; there is no separate position field.
	 */
	public int getPosition() {
		return sectOffset;
	}

	public void setSectOffset(int value) {
		this.sectOffset = value;
	}

	public int getActualOffset() {
		return actualOffset;
	}

	public void setActualOffset(int value) {
		this.actualOffset = value;
	}

	public int getBeginOffset() {
		return beginOffset;
	}

	/**
	 * Alias of getBeginOffset.
	 */
	public int getStart() {
		return beginOffset;
	}

	public void setBeginOffset(int value) {
		this.beginOffset = value;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	/**
	 * getChapterId and getChapter both return chapterIndex, so they always match getChapterIndex.
	 */
	public int getChapterId() {
		return chapterIndex;
	}

	public int getChapter() {
		return chapterIndex;
	}

	public void setChapterIndex(int value) {
		this.chapterIndex = value;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String value) {
		this.chapterName = value;
	}

	/**
	 * Alias of getPageIndex; in the same way, getLineNum returns lineIndex.
	 */
	public int getPageId() {
		return pageIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int value) {
		this.pageIndex = value;
	}

	public int getLineNum() {
		return lineIndex;
	}

	public int getLineIndex() {
		return lineIndex;
	}

	public void setLineIndex(int value) {
		this.lineIndex = value;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String value) {
		this.summary = value;
	}

	/**
	 * Writes the summary field, so setComment and setSummary overwrite each other.
	 */
	public void setComment(String value) {
		this.summary = value;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int value) {
		this.percent = value;
	}

	/**
	 * setPercent, setReadPercent and setProgress all write percent; the last call wins.
	 */
	public void setReadPercent(int value) {
		this.percent = value;
	}

	public void setProgress(int value) {
		this.percent = value;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long value) {
		this.time = value;
	}

	/**
	 * Writes the same field as setTime.
	 */
	public void setTimestamp(long value) {
		this.time = value;
	}

	public long getDirtyTime() {
		return dirtyTime;
	}

	/**
	 * dirtyTime is separate from time; setting one leaves the other unchanged.
	 */
	public void setDirtyTime(long value) {
		this.dirtyTime = value;
	}

	public String getTimeString() {
		return timeStr;
	}

	/**
	 * The text is stored as given and is not derived from time, so the two can disagree until both
	 * are set.
	 */
	public void setTimeStr(String value) {
		this.timeStr = value;
	}

	public int getType() {
		return type;
	}

	public void setType(int value) {
		this.type = value;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int value) {
		this.bookType = value;
	}

	public int getResType() {
		return resType;
	}

	public void setResType(int value) {
		this.resType = value;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int value) {
		this.source = value;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int value) {
		this.flags = value;
	}

	public int getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(int value) {
		this.catalogId = value;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String value) {
		this.keyword = value;
	}

	public String getReadId() {
		return readId;
	}

	public void setReadId(String value) {
		this.readId = value;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String value) {
		this.md5 = value;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Returns url, the same value as getUrl.
	 */
	public String getPrimevalUrl() {
		return url;
	}

	public void setUrl(String value) {
		this.url = value;
	}

	public String getBookUrl() {
		return bookUrl;
	}

	/**
	 * Returns bookUrl, not url; the two URL fields are set independently.
	 */
	public String getAction() {
		return bookUrl;
	}

	public void setBookUrl(String value) {
		this.bookUrl = value;
	}

	public int getDelFlag() {
		return delFlag;
	}

	public void setDelFlag(int value) {
		this.delFlag = value;
	}

	public int getSyncFlag() {
		return syncFlag;
	}

	public void setSyncFlag(int value) {
		this.syncFlag = value;
	}

	public int getLinkType() {
		return linkType;
	}

	public void setLinkType(int value) {
		this.linkType = value;
	}
}
