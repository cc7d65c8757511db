/*
 * Plain data holder for one catalog chapter. Several getters return the same field under other
 * names, so renaming or changing a field affects all of them. The only logic is isCharged, which
 * every pay check and getMode delegate to, so changing it changes all of them.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.text.TextUtils;

/**
 * One chapter of an online book's catalog, as CatalogManager reads it: its name, the resource it
 * is fetched from (relative to the free or paid url), the local file name, price and ids.
 */
public class Chapter
{
	/** Extension of a downloaded text chapter (a zip holding the text). */
	private static final String EXTENSION = ".zip";

	/**
	 * Index in the catalog, returned by both getIndex and getPosition.
	 */
	private int position;

	/**
	 * Also returned as the book's folder name by getBookName and getDirectoryName.
	 */
	private String bookId;

	private String siteId;

	private String chapterName;

	private String chapterUrl;

	private int size;

	/**
	 * Also returned by getVolumeId.
	 */
	private String fileName;

	/**
	 * Any value above 0 makes the chapter charged.
	 */
	private int price;

	/**
	 * Key that ChapterListAdapter looks up in the set of bought chapters.
	 */
	private String chapterId;

	/**
	 * Second key that ChapterListAdapter looks up for a bought chapter.
	 */
	private String resourceId;

	/** Payment information of the chapter; a chapter carrying it is charged. */
	private String description;

	private int pageIndex;

	/**
	 * All three extension getters return the same constant.
	 */
	public static String getDefaultExtension()
	{
		return EXTENSION;
	}

	public static String getFileExtension()
	{
		return EXTENSION;
	}

	public static String getFileSuffix()
	{
		return EXTENSION;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	/**
	 * Same value as getPosition.
	 */
	public int getIndex()
	{
		return position;
	}

	public int getPosition()
	{
		return position;
	}

	public void setBookId(String bookId)
	{
		this.bookId = bookId;
	}

	public String getBookId()
	{
		return bookId;
	}

	/** The folder of the book's downloaded chapters. */
	public String getBookName()
	{
		return bookId;
	}

	public String getDirectoryName()
	{
		return bookId;
	}

	public void setSiteId(String siteId)
	{
		this.siteId = siteId;
	}

	public void setChapterName(String chapterName)
	{
		this.chapterName = chapterName;
	}

	public String getChapterName()
	{
		return chapterName;
	}

	public void setChapterUrl(String chapterUrl)
	{
		this.chapterUrl = chapterUrl;
	}

	/** The chapter's resource, relative to the free or paid url of the catalog. */
	public String getTitle()
	{
		return chapterUrl;
	}

	/**
	 * Same value as getTitle.
	 */
	public String getResourceName()
	{
		return chapterUrl;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setPrice(int price)
	{
		this.price = price;
	}

	public int getPrice()
	{
		return price;
	}

	public void setChapterId(String chapterId)
	{
		this.chapterId = chapterId;
	}

	public String getChapterId()
	{
		return chapterId;
	}

	/**
	 * getId and getItemId both return chapterId.
	 */
	public String getId()
	{
		return chapterId;
	}

	public String getItemId()
	{
		return chapterId;
	}

	public void setResourceId(String resourceId)
	{
		this.resourceId = resourceId;
	}

	public String getResourceId()
	{
		return resourceId;
	}

	/**
	 * getAlternateId and getAltChapterId both return resourceId.
	 */
	public String getAlternateId()
	{
		return resourceId;
	}

	public String getAltChapterId()
	{
		return resourceId;
	}

	/** The chapter's file name, as downloadArchive takes it (the batch tasks key and save a bought chapter by it). */
	public String getVolumeId()
	{
		return fileName;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * getPayInfo and getPaymentParam both return description.
	 */
	public String getPayInfo()
	{
		return description;
	}

	public String getPaymentParam()
	{
		return description;
	}

	public void setPageIndex(int pageIndex)
	{
		this.pageIndex = pageIndex;
	}

	/**
	 * Returns the value stored by setPageIndex.
	 */
	public int getPage()
	{
		return pageIndex;
	}

	/** Whether the chapter must be paid for: it has a price or payment information. */
	public boolean isCharged()
	{
		// Price 0 with a null or empty description gives false; price 0 with description "x" gives
		// true; a negative price with no description gives false.
		return price > 0 || !TextUtils.isEmpty(description);
	}

	/**
	 * isPaid, requiresPayment and isChargeable are all isCharged, so isPaid is true for any
	 * chargeable chapter, bought or not.
	 */
	public boolean isPaid()
	{
		return isCharged();
	}

	public boolean requiresPayment()
	{
		return isCharged();
	}

	public boolean isChargeable()
	{
		return isCharged();
	}

	/** The download mode of a chapter not yet bought: 1 when it must be paid, else 0. */
	public int getMode()
	{
		return isCharged() ? 1 : 0;
	}
}
