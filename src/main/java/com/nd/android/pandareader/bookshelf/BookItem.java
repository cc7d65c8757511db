/*
 * Plain data with public fields. BookshelfCache.insertRecords reads path, modifiedTime, status and
 * action from it to save or delete a shelf record.
 */
package com.nd.android.pandareader.bookshelf;

/**
 * A book of the shelf as the cloud sync sees it: where it lies, its md5 and size, its cover, its
 * shelf status and when it was last changed.
 */
public final class BookItem {
	/** The path under the shelf's storage folder. */
	public String path;
	public String filePath;
	public String pathPrefix;
	public String pathHash;
	public String md5;
	public long size;
	public long modifiedTime;
	public String lastOperateTime;
	/**
	 * Defaults to NONE, so an item whose status is never set is saved as not new.
	 */
	public BookStatus status = BookStatus.NONE;
	/** 1 when the book is to be taken off the shelf. */
	public int action;
	public int delFlag;
	public int fileState;
	public String coverIndex;
	public String coverImage;
	public String downloadUrl;
	public String libType;
}
