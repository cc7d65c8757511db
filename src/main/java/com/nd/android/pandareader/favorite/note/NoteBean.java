/*
 * Holds one page note as plain fields: start and end positions, a chapter, a colour index, text,
 * an id, an access level and a sync flag. Several getters and setters are aliases over one field.
 * getStart, getStartOffset and getStartPos all read the same start value, and setText and
 * setNoteLabel write the same text. accessLevel and syncFlag have getters only, so this class
 * never changes them from their defaults.
 */
package com.nd.android.pandareader.favorite.note;

/**
 * A note drawn on a page: the marked range, its colour and text.
 */
public class NoteBean {
	private int id;
	private long start;
	private long end;
	private int chapter;
	private int color;
	private String text;
	private int accessLevel;
	private int syncFlag;

	public int getId() {
		return id;
	}

	public void setId(int value) {
		this.id = value;
	}

	public long getStart() {
		return start;
	}

	public long getStartOffset() {
		return start;
	}

	public long getStartPos() {
		return start;
	}

	public void setStart(long value) {
		this.start = value;
	}

	public void setStartPos(long value) {
		this.start = value;
	}

	public long getEnd() {
		return end;
	}

	public long getEndOffset() {
		return end;
	}

	public long getEndPos() {
		return end;
	}

	public void setEnd(long value) {
		this.end = value;
	}

	public void setEndPos(long value) {
		this.end = value;
	}

	public int getChapter() {
		return chapter;
	}

	public void setChapter(int value) {
		this.chapter = value;
	}

	public int getColorIndex() {
		return color;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int value) {
		this.color = value;
	}

	public String getContent() {
		return text;
	}

	public String getNoteText() {
		return text;
	}

	public String getText() {
		return text;
	}

	public void setText(String value) {
		this.text = value;
	}

	public void setNoteLabel(String value) {
		this.text = value;
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public int getSyncFlag() {
		return syncFlag;
	}
}
