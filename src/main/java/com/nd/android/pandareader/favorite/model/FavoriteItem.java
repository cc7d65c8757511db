/*
 * Plain data holder for a book's reading record, read through the BookmarkData interface and
 * extended by FavoriteEntry. Every member is a getter or setter, and many are aliases of one
 * field, so a value set under one name shows under all of them and the last write wins. No input
 * is checked or copied: fields keep Java defaults (null or 0) until set, and null strings or
 * negative offsets are stored as given. Its aliases differ from those of the sibling models, so
 * code that moves values between them must match fields, not names.
 */
package com.nd.android.pandareader.favorite.model;

import com.nd.android.pandareaderlib.bookmark.model.BookmarkData;

/**
 * A reading record of a book (history or favourite): where it lies, where the reader stopped and its sync state.
 */
public class FavoriteItem implements BookmarkData {
	/**
	 * Held as text; setBookId(long) stores the decimal form, so 12L reads back as "12".
	 */
	private String bookId;
	/**
	 * Read by getName and getTitle; written by setName, setBookName and setTitle.
	 */
	private String name;
	private String path;
	/**
	 * Written by setFilePath, setAbsolutePath and the String overload of setLocation.
	 */
	private String filePath;
	/**
	 * Read by getLocation and getOffset; written by setOffset, setBookOffset and the long overload
	 * of setLocation.
	 */
	private long location;
	/**
	 * Written by setSectOffset and setSectionOffset; here getPosition does not read it.
	 */
	private int sectOffset;
	private int actualOffset;
	private int beginOffset;
	/**
	 * Read by getPageIndex and getPage.
	 */
	private int pageIndex;
	private int sectionIndex;
	/**
	 * A field of its own: getPosition returns this, not sectOffset as it does in BookMark and
	 * BookNoteItem.
	 */
	private int position;
	private int chapterIndex;
	private String chapterName;
	/**
	 * Read by getPercent and getReadPercent; written by setPercent, setReadPercent and
	 * setProgress.
	 */
	private int percent;
	/**
	 * setTime, setReadTime, setUpdateTime and setTimestamp all write this one field, so a read
	 * time and an update time cannot be told apart afterwards: setReadTime(5) then
	 * setUpdateTime(9) leaves 9.
	 */
	private long time;
	private long dirtyTime;
	/**
	 * Stored as given and not derived from time, so the two agree only if the caller sets both.
	 */
	private String timeStr;
	private int type;
	private int bookType;
	private int encoding;
	/**
	 * Written by setFlag and setFlags alike.
	 */
	private int flags;
	private int lineIndex;
	private String md5;
	/**
	 * Read by getUrl and getResourceUrl; written by setUrl, setResourceUrl and setPrimevalUrl.
	 */
	private String url;
	/**
	 * Read by getBookUrl and getAction; independent of url.
	 */
	private String bookUrl;
	private String coverUrl;
	private String description;
	private String note;
	/**
	 * Stored as a long while bookId is text; the two are set independently.
	 */
	private long parentId;
	private String readId;
	private int resType;
	private int source;
	private int state;
	private String siteId;
	private int siteFlag;
	private int urlType;
	private int viewMode;
	private int markId;
	private int delFlag;
	private int syncFlag;
	private int linkType;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String value) {
		this.bookId = value;
	}

	public void setBookId(long value) {
		this.bookId = String.valueOf(value);
	}

	public String getTitle() {
		return name;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public void setBookName(String value) {
		this.name = value;
	}

	public void setTitle(String value) {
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

	/**
	 * Writes filePath, not location: setLocation("c.txt") changes getFilePath, while
	 * setLocation(3L) changes getLocation.
	 */
	public void setLocation(String value) {
		this.filePath = value;
	}

	public void setFilePath(String value) {
		this.filePath = value;
	}

	public void setAbsolutePath(String value) {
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

	/**
	 * Writes only location; BookNoteItem's method of the same name also writes beginOffset.
	 */
	public void setBookOffset(long value) {
		this.location = value;
	}

	public void setLocation(long value) {
		this.location = value;
	}

	public int getSectOffset() {
		return sectOffset;
	}

	public void setSectOffset(int value) {
		this.sectOffset = value;
	}

	public void setSectionOffset(int value) {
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

	public void setBeginOffset(int value) {
		this.beginOffset = value;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPage() {
		return pageIndex;
	}

	public void setPageIndex(int value) {
		this.pageIndex = value;
	}

	public void setSectionIndex(int value) {
		this.sectionIndex = value;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Only this setter writes position; setSectOffset and setSectionOffset leave it as it was.
	 */
	public void setPosition(int value) {
		this.position = value;
	}

	public int getChapterIndex() {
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

	public int getPercent() {
		return percent;
	}

	public int getReadPercent() {
		return percent;
	}

	public void setPercent(int value) {
		this.percent = value;
	}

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

	public void setReadTime(long value) {
		this.time = value;
	}

	public void setUpdateTime(long value) {
		this.time = value;
	}

	public void setTimestamp(long value) {
		this.time = value;
	}

	public long getDirtyTime() {
		return dirtyTime;
	}

	public void setDirtyTime(long value) {
		this.dirtyTime = value;
	}

	public String getTimeString() {
		return timeStr;
	}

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

	public int getEncoding() {
		return encoding;
	}

	public void setEncoding(int value) {
		this.encoding = value;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlag(int value) {
		this.flags = value;
	}

	public void setFlags(int value) {
		this.flags = value;
	}

	public int getLineIndex() {
		return lineIndex;
	}

	public void setLineIndex(int value) {
		this.lineIndex = value;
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

	public String getResourceUrl() {
		return url;
	}

	public void setUrl(String value) {
		this.url = value;
	}

	public void setResourceUrl(String value) {
		this.url = value;
	}

	public void setPrimevalUrl(String value) {
		this.url = value;
	}

	public String getBookUrl() {
		return bookUrl;
	}

	public String getAction() {
		return bookUrl;
	}

	public void setBookUrl(String value) {
		this.bookUrl = value;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String value) {
		this.coverUrl = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String value) {
		this.note = value;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long value) {
		this.parentId = value;
	}

	public String getReadId() {
		return readId;
	}

	public void setReadId(String value) {
		this.readId = value;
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

	public int getState() {
		return state;
	}

	public void setState(int value) {
		this.state = value;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String value) {
		this.siteId = value;
	}

	public int getSiteFlag() {
		return siteFlag;
	}

	public void setSiteFlag(int value) {
		this.siteFlag = value;
	}

	public int getUrlType() {
		return urlType;
	}

	public void setUrlType(int value) {
		this.urlType = value;
	}

	public int getViewMode() {
		return viewMode;
	}

	public void setViewMode(int value) {
		this.viewMode = value;
	}

	public int getMarkId() {
		return markId;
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
