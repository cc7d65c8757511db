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
   * Loads the six-line info file stored under /download/<id>/info; returns null when the file is
   * absent, a numeric line does not parse, or the id or name line is missing.
   */
  public static Book loadById(String paramString)
  {
    Book localBook = new Book();
    // Falls back to the relative path when no storage root already holds the file, so the exists()
    // check below then decides.
    String str = StoragePaths.findExistingPath("/download/" + paramString + "/info");
    if (str == null)
      str = "/download/" + paramString + "/info";
    File localFile = new File(str);
    Book localBook1;
    if (!localFile.exists())
    {
      localBook1 = null;
    }
    else
    {
      try
      {
        // The reader is closed in the finally block below on every path.
        BufferedReader localBufferedReader = new BufferedReader(new FileReader(localFile));
        try
        {
          localBook.bookId = localBufferedReader.readLine();
          localBook.name = localBufferedReader.readLine();
          String s = localBufferedReader.readLine();
          // A missing line leaves the index at 0; a non-numeric line throws and the whole load
          // returns null.
          if (s != null)
            localBook.lastReadChapterIndex = Integer.valueOf(s).intValue();
          localBook.siteId = localBufferedReader.readLine();
          localBook.path = localBufferedReader.readLine();
          s = localBufferedReader.readLine();
          if (s != null)
            localBook.pageOffset = Integer.valueOf(s).intValue();
        }
        catch (Exception localException)
        {
          LogUtils.error(localException);
          return null;
        }
        finally
        {
          try
          {
            localBufferedReader.close();
          }
          catch (Exception localException3)
          {
            LogUtils.warn(localException3);
          }
        }
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        localFileNotFoundException.printStackTrace();
      }
      // A file with fewer than two lines yields null because name or bookId stays null.
      localBook1 = (localBook.name != null) && (localBook.bookId != null) ? localBook : null;
    }
    return localBook1;
  }

  /**
   * Same line layout and rules as loadById, but reads from the given file instead of resolving a
   * path.
   */
  public static Book loadFromFile(File paramFile)
  {
    Book localBook1 = null;
    if (paramFile.exists())
    {
      Book localBook2 = new Book();
      try
      {
        BufferedReader localBufferedReader = new BufferedReader(new FileReader(paramFile));
        try
        {
          localBook2.bookId = localBufferedReader.readLine();
          localBook2.name = localBufferedReader.readLine();
          String s = localBufferedReader.readLine();
          if (s != null)
            localBook2.lastReadChapterIndex = Integer.valueOf(s).intValue();
          localBook2.siteId = localBufferedReader.readLine();
          localBook2.path = localBufferedReader.readLine();
          s = localBufferedReader.readLine();
          if (s != null)
            localBook2.pageOffset = Integer.valueOf(s).intValue();
        }
        catch (Exception localException1)
        {
          localException1.printStackTrace();
          // localBook1 is still null here, so a parse failure returns null.
          return localBook1;
        }
        finally
        {
          try
          {
            localBufferedReader.close();
          }
          catch (Exception localException3)
          {
            LogUtils.warn(localException3);
          }
        }
      }
      catch (Exception localException2)
      {
        LogUtils.error(localException2);
      }
      if ((localBook2.name != null) && (localBook2.bookId != null))
        localBook1 = localBook2;
    }
    return localBook1;
  }

  /**
   * Writes the fields in the exact order loadById and loadFromFile read them back; reordering any
   * line breaks loading of existing files.
   */
  public static boolean saveToFile(String paramString, Book paramBook)
  {
    String str = "/download/" + paramString;
    StorageInfo localStorageInfo = StoragePaths.chooseStorage(str, 0L);
    if (localStorageInfo.hasPrimary)
      str = localStorageInfo.primaryPath;
    else if (localStorageInfo.hasSecondary)
      str = localStorageInfo.secondaryPath;
    else
    {
      // Only this fallback creates the directory; mkdir makes one level, so a missing parent
      // leaves the write to fail and return false.
      str = StoragePaths.getAppStorageDir() + str;
      if (!new File(str).exists())
        new File(str).mkdir();
    }
    String infoPath = ReaderUtils.decodeString(str + "/info");
    BufferedWriter localBufferedWriter = null;
    try
    {
      localBufferedWriter = new BufferedWriter(new FileWriter(infoPath));
      // Null fields are written as the text "null", which reads back as a non-null string.
      localBufferedWriter.write(paramBook.bookId + '\n');
      localBufferedWriter.write(paramBook.name + '\n');
      // pageOffset and lastReadChapterIndex must stay decimal, since loading parses them with
      // Integer.valueOf.
      localBufferedWriter.write(paramBook.lastReadChapterIndex + "\n");
      localBufferedWriter.write(paramBook.siteId + "\n");
      localBufferedWriter.write(paramBook.path + "\n");
      localBufferedWriter.write(paramBook.pageOffset + "\n");
      localBufferedWriter.flush();
      return true;
    }
    catch (Exception localException)
    {
      LogUtils.error(localException);
      return false;
    }
    finally
    {
      if (localBufferedWriter != null)
      {
        try
        {
          localBufferedWriter.close();
        }
        catch (Exception localException1)
        {
          LogUtils.warn(localException1);
        }
      }
    }
  }

  @Override
  public int describeContents()
  {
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

  public final void setBookId(String paramString)
  {
    this.bookId = paramString;
  }

  public final void setDownloadUrl(String paramString)
  {
    this.downloadUrl = paramString;
  }

  public final void setName(String paramString)
  {
    this.name = paramString;
  }

  public final void setPageOffset(int paramInt)
  {
    this.pageOffset = paramInt;
  }

  public final void setPageSize(int paramInt)
  {
    this.pageSize = paramInt;
  }

  public final void setPath(String paramString)
  {
    this.path = paramString;
  }

  public final void setSiteId(String paramString)
  {
    this.siteId = paramString;
  }

  @Override
  public void writeToParcel(Parcel paramParcel, int paramInt)
  {
    // Only part of the state crosses the parcel: path, pageOffset, pageSize, chapters and coverUrl
    // are not written, so a parcelled copy comes back without them.
    Bundle localBundle = new Bundle();
    localBundle.putString("name", this.name);
    localBundle.putString("id", this.bookId);
    localBundle.putString("summary", this.summary);
    localBundle.putString("size", this.size);
    localBundle.putString("type", this.type);
    localBundle.putString("downloadURL", this.downloadUrl);
    localBundle.putString("author", this.author);
    localBundle.putString("updateTime", this.updateTime);
    localBundle.putString("cid", this.categoryId);
    localBundle.putString("cname", this.categoryName);
    localBundle.putString("siteID", this.siteId);
    localBundle.putString("siteName", this.siteName);
    localBundle.putBoolean("isVip", this.vip);
    // Keys here must match those read back in Book(Parcel).
    localBundle.putInt("lastReadChapterIndex", this.lastReadChapterIndex);
    paramParcel.writeBundle(localBundle);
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
    public final void setLastReadChapterIndex(int t) {
  	   this.lastReadChapterIndex = t;
    }

  public Book()
  {
  }

  /**
   * getInt yields 0 when the key is absent, so an older parcel restores lastReadChapterIndex as 0.
   */
  public Book(Parcel paramParcel)
  {
    Bundle localBundle = paramParcel.readBundle();
    this.name = localBundle.getString("name");
    this.bookId = localBundle.getString("id");
    this.summary = localBundle.getString("summary");
    this.size = localBundle.getString("size");
    this.type = localBundle.getString("type");
    this.downloadUrl = localBundle.getString("downloadURL");
    this.author = localBundle.getString("author");
    this.updateTime = localBundle.getString("updateTime");
    this.categoryId = localBundle.getString("cid");
    this.categoryName = localBundle.getString("cname");
    this.siteId = localBundle.getString("siteID");
    this.siteName = localBundle.getString("siteName");
    this.vip = localBundle.getBoolean("isVip");
    this.lastReadChapterIndex = localBundle.getInt("lastReadChapterIndex");
  }
}
