package com.nd.android.pandareader.favorite.model;

/**
 * A history entry as the history opener reads it back: path, position, chapter and the action URL of an online book (kept in extra).
 */
public class FavoriteEntry {
	private String path;
	private String name;
	private long location;
	private int sectOffset;
	private int actualOffset;
	private int chapterIndex;
	private String chapterName;
	private long time;
	private int type;
	private String extra;
	private String bookId;

	public String getPath() {
		return path;
	}

	public void setPath(String value) {
		this.path = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public long getLocation() {
		return location;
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

	public int getActualOffset() {
		return actualOffset;
	}

	public void setActualOffset(int value) {
		this.actualOffset = value;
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

	public long getTime() {
		return time;
	}

	public void setTime(long value) {
		this.time = value;
	}

	public int getType() {
		return type;
	}

	public void setType(int value) {
		this.type = value;
	}

	public String getNdActionUrl() {
		return extra;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String value) {
		this.extra = value;
	}

	public String getBookId() {
		return bookId;
	}
}
