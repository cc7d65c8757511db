/*
 * Holds one book's metadata and reading position. It stores the position as a six-line text record
 * under /download/<bookId>/info and carries store metadata between Android components in a Parcel.
 * loadById and loadFromFile parse the record that saveToFile writes, so the three must keep the
 * same line order. The Parcel path is separate: writeToParcel and Book(Parcel) exchange a Bundle
 * by string keys and carry a different set of fields from the text record.
 */
package com.nd.android.pandareader.bookread.book;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;

public class Book
  implements Parcelable
{
  /**
   * Android's Parcelable contract needs this public static field to rebuild Books from a Parcel.
   */
  public static final Parcelable.Creator CREATOR = new BookCreator();
  private String author = null;
  private String bookId = null;
  private BookLink[] chapters = null;
  private String categoryId = null;
  private String categoryName = null;
  private String coverUrl = null;
  private String downloadUrl = null;
  private String name = null;
  private int pageOffset;
  /**
   * Defaults to 5; neither the info file nor the parcel carries it, so a loaded or unparcelled
   * Book keeps 5 until setPageSize is called.
   */
  private int pageSize = 5;
  private String path = null;
  private int readProgress = 0;
  private int selectedIndex = -1;
  private String siteId = null;
  private String siteName = null;
  private String size = null;
  private String summary = null;
  private String type = null;
  private String updateTime = null;
  private boolean vip = false;
  private int version = 1;

  /**
   * Uses the path from StoragePaths.findExistingPath, or the bare relative path when that returns
   * null. Returns null when the file is missing, when a number line fails to parse, or when the id
   * or name line is absent.
   */
  public static Book loadById(String bookId)
  {
    Book book = new Book();
    String infoPath = StoragePaths.findExistingPath("/download/" + bookId + "/info");
    if (infoPath == null)
      infoPath = "/download/" + bookId + "/info";
    File infoFile = new File(infoPath);
    Book result;
    if (!infoFile.exists())
    {
      result = null;
    }
    else
    {
      try
      {
        // The reader is closed in the finally block below on every path.
        BufferedReader reader = new BufferedReader(new FileReader(infoFile));
        try
        {
          book.bookId = reader.readLine();
          book.name = reader.readLine();
          String s = reader.readLine();
          // A missing line leaves the int at 0; non-numeric text throws NumberFormatException,
          // which the catch turns into a null result.
          if (s != null)
            book.lastReadChapterIndex = Integer.valueOf(s).intValue();
          book.siteId = reader.readLine();
          book.path = reader.readLine();
          s = reader.readLine();
          if (s != null)
            book.pageOffset = Integer.valueOf(s).intValue();
        }
        catch (Exception e)
        {
          LogUtils.error(e);
          return null;
        }
        finally
        {
          try
          {
            reader.close();
          }
          catch (Exception e)
          {
            LogUtils.warn(e);
          }
        }
      }
      catch (FileNotFoundException e)
      {
        // If the file vanishes between the exists check and opening, the trace is printed and the
        // empty Book fails the check below, so the method returns null.
        e.printStackTrace();
      }
      // A file with fewer than two lines leaves name null, so it loads as null.
      result = (book.name != null) && (book.bookId != null) ? book : null;
    }
    return result;
  }

  /**
   * Parses the same six-line record as loadById, but from a file the caller gives; a file that
   * does not exist gives null.
   */
  public static Book loadFromFile(File file)
  {
    Book result = null;
    if (file.exists())
    {
      Book book = new Book();
      try
      {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try
        {
          book.bookId = reader.readLine();
          book.name = reader.readLine();
          String s = reader.readLine();
          if (s != null)
            book.lastReadChapterIndex = Integer.valueOf(s).intValue();
          book.siteId = reader.readLine();
          book.path = reader.readLine();
          s = reader.readLine();
          if (s != null)
            book.pageOffset = Integer.valueOf(s).intValue();
        }
        catch (Exception e)
        {
          e.printStackTrace();
          // result is still null here, so a parse failure returns null.
          return result;
        }
        finally
        {
          try
          {
            reader.close();
          }
          catch (Exception e)
          {
            LogUtils.warn(e);
          }
        }
      }
      catch (Exception e)
      {
        LogUtils.error(e);
      }
      // Open failures are logged and reach this point with null fields, which gives null.
      if ((book.name != null) && (book.bookId != null))
        result = book;
    }
    return result;
  }

  /**
   * Writes the record that loadById reads back and returns true only when all six lines were
   * written and flushed without an exception. The bookId argument picks the directory while the
   * first line holds book.bookId, so the two can differ.
   */
  public static boolean saveToFile(String bookId, Book book)
  {
    String dir = "/download/" + bookId;
    StorageInfo storage = StoragePaths.chooseStorage(dir, 0L);
    // The primary path is used first, then the secondary, then the app storage dir; only in the
    // last case is the directory created here, and mkdir creates only its final level.
    if (storage.hasPrimary)
      dir = storage.primaryPath;
    else if (storage.hasSecondary)
      dir = storage.secondaryPath;
    else
    {
      dir = StoragePaths.getAppStorageDir() + dir;
      if (!new File(dir).exists())
        new File(dir).mkdir();
    }
    String infoPath = ReaderUtils.decodeString(dir + "/info");
    BufferedWriter writer = null;
    try
    {
      writer = new BufferedWriter(new FileWriter(infoPath));
      // String concatenation writes a null field as the text null, which loading reads back as
      // that string, not as null.
      writer.write(book.bookId + '\n');
      writer.write(book.name + '\n');
      writer.write(book.lastReadChapterIndex + "\n");
      writer.write(book.siteId + "\n");
      writer.write(book.path + "\n");
      writer.write(book.pageOffset + "\n");
      writer.flush();
      return true;
    }
    catch (Exception e)
    {
      LogUtils.error(e);
      return false;
    }
    finally
    {
      if (writer != null)
      {
        try
        {
          writer.close();
        }
        catch (Exception e)
        {
          LogUtils.warn(e);
        }
      }
    }
  }

  @Override
  public int describeContents()
  {
    // 0 declares that the parcelled data holds no file descriptors.
    return 0;
  }

  public final String getBookId()
  {
    return this.bookId;
  }

  public final String getName()
  {
    return this.name;
  }

  public final int getPageSize()
  {
    return this.pageSize;
  }

  public final String getPath()
  {
    return this.path;
  }

  public final String getSiteId()
  {
    return this.siteId;
  }

  public final void setBookId(String bookId)
  {
    this.bookId = bookId;
  }

  public final void setDownloadUrl(String downloadUrl)
  {
    this.downloadUrl = downloadUrl;
  }

  public final void setName(String name)
  {
    this.name = name;
  }

  public final void setPageOffset(int pageOffset)
  {
    this.pageOffset = pageOffset;
  }

  public final void setPageSize(int pageSize)
  {
    this.pageSize = pageSize;
  }

  public final void setPath(String path)
  {
    this.path = path;
  }

  public final void setSiteId(String siteId)
  {
    this.siteId = siteId;
  }

  /**
   * Packs the store metadata into one Bundle whose keys must match those read in Book(Parcel);
   * path, pageOffset, pageSize, resType and params are not written, so they come back at their
   * defaults.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    Bundle bundle = new Bundle();
    bundle.putString("name", this.name);
    bundle.putString("id", this.bookId);
    bundle.putString("summary", this.summary);
    bundle.putString("size", this.size);
    bundle.putString("type", this.type);
    bundle.putString("downloadURL", this.downloadUrl);
    bundle.putString("author", this.author);
    bundle.putString("updateTime", this.updateTime);
    bundle.putString("cid", this.categoryId);
    bundle.putString("cname", this.categoryName);
    bundle.putString("siteID", this.siteId);
    bundle.putString("siteName", this.siteName);
    bundle.putBoolean("isVip", this.vip);
    bundle.putInt("lastReadChapterIndex", this.lastReadChapterIndex);
    dest.writeBundle(bundle);
  }

  /** kind of resource the book is, from the store's "restype" */
  private int resType;
  /** the query the book was read from */
  private String params;

  public final int getResType()
  {
    return this.resType;
  }

  public final void setResType(int resType)
  {
    this.resType = resType;
  }

  public final void setParams(String params)
  {
    this.params = params;
  }

   /**  最后一次阅读的章节索引 */
    private int lastReadChapterIndex;
    public final int getLastReadChapterIndex()
    {
  	  return lastReadChapterIndex;
    }
    public final void setLastReadChapterIndex(int lastReadChapterIndex) {
  	   this.lastReadChapterIndex = lastReadChapterIndex;
    }

  public Book()
  {
  }

  /**
   * Reads the Bundle from writeToParcel; a key missing from it leaves null for strings, false for
   * isVip and 0 for the chapter index.
   */
  public Book(Parcel in)
  {
    Bundle bundle = in.readBundle();
    this.name = bundle.getString("name");
    this.bookId = bundle.getString("id");
    this.summary = bundle.getString("summary");
    this.size = bundle.getString("size");
    this.type = bundle.getString("type");
    this.downloadUrl = bundle.getString("downloadURL");
    this.author = bundle.getString("author");
    this.updateTime = bundle.getString("updateTime");
    this.categoryId = bundle.getString("cid");
    this.categoryName = bundle.getString("cname");
    this.siteId = bundle.getString("siteID");
    this.siteName = bundle.getString("siteName");
    this.vip = bundle.getBoolean("isVip");
    this.lastReadChapterIndex = bundle.getInt("lastReadChapterIndex");
  }
}
