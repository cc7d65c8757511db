/*
 * Pairs a book id with a file path; both start null until set.
 */
package com.nd.android.pandareader.bookread.book;

public final class BookLink
{
  private String bookId = null;
  private String filePath = null;

  public final String getBookId()
  {
    return this.bookId;
  }

  public final String getFilePath()
  {
    return this.filePath;
  }

  public final void setBookId(String bookId)
  {
    this.bookId = bookId;
  }

  public final void setFilePath(String filePath)
  {
    this.filePath = filePath;
  }
}
