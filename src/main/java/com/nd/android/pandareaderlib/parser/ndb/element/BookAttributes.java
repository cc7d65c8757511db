/*
 * A plain data holder for one book's descriptive fields: title, author, publisher, summary, cover,
 * language, category, series, version, ISBN, page and chapter counts, file path and a record id.
 * Callers fill it through the setters and read it back through the getters. No setter checks or
 * converts its value. String fields stay null and counts stay 0 until set.
 */
package com.nd.android.pandareaderlib.parser.ndb.element;

public final class BookAttributes
{
    /** id of the record in the magazine database, when it came from there */
    private String id;

    public final String getId()
    {
        return id;
    }

    public final void setId( String id )
    {
        this.id = id;
    }

    /**
     * The only write to status in this class; it moves the value from its default 0 to 2. status
     * has no getter or setter here.
     */
    public final void markLoaded()
    {
        status = 2;
    }

    public final void setPageCount( int pageCount )
    {
        this.pageCount = pageCount;
    }

    public final void setTitle( String title )
    {
        this.title = title;
    }

    public final String getTitle()
    {
        return title;
    }

    public final void setChapterCount( int chapterCount )
    {
        this.chapterCount = chapterCount;
    }

    public final void setIsbn( String isbn )
    {
        this.isbn = isbn;
    }

    public final String getIsbn()
    {
        return isbn;
    }

    public final void setAuthor( String author )
    {
        this.author = author;
    }

    public final String getAuthor()
    {
        return author;
    }

    public final void setCategory( String category )
    {
        this.category = category;
    }

    public final String getCategory()
    {
        return category;
    }

    public final void setVersion( String version )
    {
        this.version = version;
    }

    public final String getVersion()
    {
        return version;
    }

    public final void setPublisher( String publisher )
    {
        this.publisher = publisher;
    }

    public final String getPublisher()
    {
        return publisher;
    }

    public final void setSeries( String series )
    {
        this.series = series;
    }

    public final String getSeries()
    {
        return series;
    }

    public final void setLanguage( String language )
    {
        this.language = language;
    }

    public final int getPageCount()
    {
        return pageCount;
    }

    public final void setCoverImage( String coverImage )
    {
        this.coverImage = coverImage;
    }

    public final String getLanguage()
    {
        return language;
    }

    public final void setCoverUrl( String coverUrl )
    {
        this.coverUrl = coverUrl;
    }

    public final String getCoverImage()
    {
        return coverImage;
    }

    public final void setFilePath( String filePath )
    {
        this.filePath = filePath;
    }

    public final int getChapterCount()
    {
        return chapterCount;
    }

    public final void setSummary( String summary )
    {
        this.summary = summary;
    }

    public final String getFilePath()
    {
        return filePath;
    }

    public final String getSummary()
    {
        return summary;
    }

    /**
     * Leaves every field at its Java default, so getters return null or 0 until the matching
     * setter runs.
     */
    public BookAttributes()
    {
    }

    private String title;
    private String author;
    private String publisher;
    private String summary;
    private String coverUrl;
    private String coverImage;
    private String language;
    private String category;
    private String series;
    private String version;
    private String isbn;
    /**
     * Private with no accessor; only markLoaded changes it.
     */
    private int status;
    private int pageCount;
    private int chapterCount;
    /**
     * Held as given by setFilePath; nothing here opens or checks the path.
     */
    private String filePath;
}
