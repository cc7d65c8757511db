/*
 * Plain data holder for a note, read through the BookmarkData interface and passed whole to the
 * note screens, as the delete dialog does. Its marked range runs from beginOffset to endOffset,
 * both long values, which is wider than BookMark's int beginOffset. Many names are aliases over
 * one field, so when two are called the later write wins: setBookOffset(100) then
 * setBeginOffset(120) leaves location at 100 but beginOffset at 120. Nothing is checked, so an end
 * before the begin or a null text is stored as given.
 */
package com.nd.android.pandareader.favorite.model;

import com.nd.android.pandareaderlib.bookmark.model.BookmarkData;

/**
 * A book note: a marked passage of a book (begin and end offsets, colour) with the reader's remark.
 */
public class BookNoteItem implements BookmarkData {
	private int id;
	/**
	 * Held as text; setBookId(long) stores the decimal form, so 7L becomes "7".
	 */
	private String bookId;
	/**
	 * Written by setName, setBookName and setTitle alike.
	 */
	private String name;
	private String path;
	/**
	 * Written by setFilePath and by the String overload of setLocation; read by getFilePath and
	 * getAbsolutePath.
	 */
	private String filePath;
	/**
	 * Read by getLocation and getOffset; only setBookOffset writes it, together with beginOffset.
	 */
	private long location;
	private long bookSize;
	/**
	 * Written by setCharPosition and read by both getSectOffset and getPosition.
	 */
	private int sectOffset;
	private int actualOffset;
	/**
	 * Written by setBeginOffset, setStartOffset and setBookOffset; read by getBeginOffset and
	 * getBeginPosition.
	 */
	private long beginOffset;
	/**
	 * Written by setEndOffset and setBookSize; read by getEndOffset and getEndPosition.
	 */
	private long endOffset;
	private int chapterIndex;
	private String chapterName;
	private int pageIndex;
	private int percent;
	/**
	 * Written by setTime, setTimestamp and setMarkTime; createTime changes only through
	 * setCreateTime.
	 */
	private long time;
	private long createTime;
	private long dirtyTime;
	private String timeStr;
	private int type;
	/**
	 * Written by both setColorIndex and setColor.
	 */
	private int colorIndex;
	/**
	 * The note text is separate from remark; setSummary writes remark, not this field.
	 */
	private String noteText;
	private String remark;
	private String md5;
	/**
	 * Written only by setOriginalUrl and read by getUrl.
	 */
	private String url;
	private String resourceId;
	/**
	 * Independent of type; each has its own setter.
	 */
	private int resourceType;
	/**
	 * Read by both getBookUrl and getAction.
	 */
	private String bookUrl;
	private int accessLevel;
	private int delFlag;
	private int syncFlag;
	private int linkType;

	public int getId() {
		return id;
	}

	public void setId(int value) {
		this.id = value;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String value) {
		this.bookId = value;
	}

	public void setBookId(long value) {
		this.bookId = String.valueOf(value);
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

	public String getAbsolutePath() {
		return filePath;
	}

	public void setFilePath(String value) {
		this.filePath = value;
	}

	/**
	 * Writes filePath, not location: setLocation("b.epub") changes getFilePath and leaves
	 * getLocation as it was.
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

	/** The note's start in the book: its place (MarkPlace) and the begin of its range (BeginOffset). */
	public void setBookOffset(long value) {
		this.location = value;
		this.beginOffset = value;
	}

	public long getBookSize() {
		return bookSize;
	}

	/** The note's end in the book (EndOffset), as the text reader hands it. */
	public void setBookSize(long value) {
		this.endOffset = value;
	}

	public int getSectOffset() {
		return sectOffset;
	}

	public int getPosition() {
		return sectOffset;
	}

	public void setCharPosition(int value) {
		this.sectOffset = value;
	}

	public int getActualOffset() {
		return actualOffset;
	}

	public long getBeginOffset() {
		return beginOffset;
	}

	public long getBeginPosition() {
		return beginOffset;
	}

	public void setBeginOffset(long value) {
		this.beginOffset = value;
	}

	public void setStartOffset(long value) {
		this.beginOffset = value;
	}

	public long getEndOffset() {
		return endOffset;
	}

	public long getEndPosition() {
		return endOffset;
	}

	public void setEndOffset(long value) {
		this.endOffset = value;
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

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int value) {
		this.pageIndex = value;
	}

	/**
	 * Same field as setPageIndex.
	 */
	public void setPage(int value) {
		this.pageIndex = value;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int value) {
		this.percent = value;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long value) {
		this.time = value;
	}

	public void setTimestamp(long value) {
		this.time = value;
	}

	public void setMarkTime(long value) {
		this.time = value;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long value) {
		this.createTime = value;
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

	public int getColorIndex() {
		return colorIndex;
	}

	public void setColorIndex(int value) {
		this.colorIndex = value;
	}

	public void setColor(int value) {
		this.colorIndex = value;
	}

	public String getNoteText() {
		return noteText;
	}

	public void setNoteText(String value) {
		this.noteText = value;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String value) {
		this.remark = value;
	}

	public void setSummary(String value) {
		this.remark = value;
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

	public void setOriginalUrl(String value) {
		this.url = value;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String value) {
		this.resourceId = value;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int value) {
		this.resourceType = value;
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

	public int getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(int value) {
		this.accessLevel = value;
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
