package com.nd.android.pandareader.bookread.scan;

import com.nd.android.pandareader.bookread.ndlcache.BookInfo;
import com.nd.android.pandareader.bookread.ndlcache.NdlBookCache;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts existing .ndl files whose stored book id, lower-cased, equals the given id.
 */
public final class NdlBookFilter
  implements FileFilter
{
  private String bookId;

  public NdlBookFilter(String paramString)
  {
    this.bookId = paramString;
  }

  @Override
  public final boolean accept(File paramFile)
  {
    boolean bool = false;
    if (paramFile != null)
    {
      try
      {
        if ((paramFile.exists()) && (paramFile.isFile()) && (paramFile.getName().toLowerCase().endsWith(".ndl")))
        {
          BookInfo localBookInfo = NdlBookCache.readBookInfoFromNdl(paramFile.getAbsolutePath());
          // Only the file's id is lower-cased, so the id passed in must already be lower case to
          // match.
          if ((localBookInfo != null) && (localBookInfo.getBookId().toLowerCase().equals(this.bookId)))
            bool = true;
        }
      }
      catch (Exception localException1)
      {
        LogUtils.error(localException1);
      }
    }
    return bool;
  }
}
