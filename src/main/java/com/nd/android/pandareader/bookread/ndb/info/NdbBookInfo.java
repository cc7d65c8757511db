/*
 * A Serializable holder for one book's metadata and reading settings. It stores text fields such
 * as title, author, chapter and file name, plus page size and line spacing, which default to 3 and
 * 8. getDisplayName chooses the label to show from the chapter ID, chapter name and update time.
 */
package com.nd.android.pandareader.bookread.ndb.info;

import com.nd.android.pandareaderlib.util.StringUtils;

import java.io.Serializable;

public final class NdbBookInfo implements Serializable
{

	
	private String title = null;
	private String author = null;
	private String publisher = null;
	private String chapterName = null;
	private String chapterId = null;
	private String language = null;
	private String isbn = null;
	private String summary = null;
	private String coverImage = null;
	private String updateTime = null;
	private String publishDate = null;
	private String rating = null;
	
	private String fileName = null;
	private String coverUrl = null;
	private String tags = null;
	private String bookmark = null;
    /**
     * These defaults stay in place until setPageSize or setLineSpacing is called.
     */
    private int pageSize = 3;
    
    private int lineSpacing = 8;
	
	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	
	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}
	
	public int getLineSpacing() {
		return lineSpacing;
	}

	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getChapterId()
	{
		return chapterId;
	}

	public void setChapterName(String chapterName)
	{
		this.chapterName = chapterName;
	}

	public String getBookmark()
	{
		return bookmark;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getCoverUrl()
	{
		return coverUrl;
	}

	public String getTitle()
	{
		return title;
	}

	public String getAuthor()
	{
		return author;
	}

	public String getChapterName()
	{
		return chapterName;
	}

	public String getSummary()
	{
		return summary;
	}

	public String getFileName()
	{
		return fileName;
	}

	//返回章节ID、章节名、更新时间中第一个非空的值，都为空时返回null
	public final String getDisplayName()
	{
		String title = null;
		// The array order sets the priority. For example, with chapterId empty and chapterName "Ch
		// 2", the method returns "Ch 2" even when updateTime is set.
		String[] paramArray = { chapterId, chapterName, updateTime };
		for (int i = 0; i < paramArray.length; i++)
		{
			if (!StringUtils.isEmpty(paramArray[i]))
			{
				title = paramArray[i];
				// The break keeps the first match rather than a later one.
				break;
			}
		}
		return title;
	}
}
