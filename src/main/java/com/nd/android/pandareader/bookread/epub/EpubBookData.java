/*
 * Holds the metadata and chapter list of one EPUB book, filled through setters. The constructor
 * takes the file URL and is package-private, so only code in this package creates instances. Of
 * the stored fields, only chapters, url, rootPath and basePath can be read back here.
 */
package com.nd.android.pandareader.bookread.epub;

import java.util.List;

public final class EpubBookData
{

	public final List getChapters()
	{
		return chapters;
	}

	/** 标题 */
	private String title;

	public final void setTitle(String title)
	{
		this.title = title;
	}

	/** 主旨 */
	private String description;

	// 作者
	private String author;

	/** 发行时间 */
	private String date = null;

	/** 出版社 */
	private String publisher;

	/** 全书章节信息 */
	private List chapters;

	public final void setChapters(List chapters)
	{
		// A null or empty list is ignored and the earlier list is kept, so getChapters returns
		// null until a non-empty list has been set.
		if (chapters != null && chapters.size() > 0)
			this.chapters = chapters;
	}

	/** 封面图片路径 */
	private String coverPath;

	/** 书ID */
	private String identifier;

	/** 根路径 */
	private String rootPath;

	/** 文件相对路径 */
	private String basePath;

	/** 内容 */
	private String content = "";

	public final void appendContent(String cpt)
	{
		// Each call copies the whole accumulated text into a new string, so the total cost grows
		// with the square of the content length.
		this.content = content + cpt;
	}

	/** 摘要 */
	private String summary = "";

	/** 指向文件的URL */
	private String url;

	public final String getUrl()
	{
		return url;
	}

	EpubBookData(String url)
	{
		this.url = url;
	}

	public final void setRootPath(String containerURI)
	{
		this.rootPath = containerURI;
	}

	public final void setDate(String date)
	{
		this.date = date;
	}

	public final void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	public final void setDescription(String description)
	{
		this.description = description;
	}

	public final void setCoverPath(String coverPath)
	{
		this.coverPath = coverPath;
	}

	public final void setPublisher(String publisher)
	{
		this.publisher = publisher;
	}

	public final void setAuthor(String author)
	{
		this.author = author;
	}

	public final void setBasePath(String basePath)
	{
		this.basePath = basePath;
	}

	public final String getRootPath()
	{
		return rootPath;
	}

	public final String getBasePath()
	{
		return basePath;
	}

}
