/*
 * Accepts an existing .ndl file, with the extension checked case-insensitively, whose book info
 * from NdlBookCache carries bookId.
 */
package com.nd.android.pandareader.bookread.scan;

import com.nd.android.pandareader.bookread.ndlcache.BookInfo;
import com.nd.android.pandareader.bookread.ndlcache.NdlBookCache;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.io.File;
import java.io.FileFilter;

public final class NdlBookFilter
  implements FileFilter
{
  private String bookId;

  public NdlBookFilter(String bookId)
  {
    this.bookId = bookId;
  }

  @Override
  public final boolean accept(File file)
  {
    boolean accepted = false;
    if (file != null)
    {
      try
      {
        if ((file.exists()) && (file.isFile()) && (file.getName().toLowerCase().endsWith(".ndl")))
        {
          BookInfo info = NdlBookCache.readBookInfoFromNdl(file.getAbsolutePath());
          // Only the file's id is lowercased, so a bookId with capitals never matches; a null id
          // or a read error throws, is logged, and counts as a rejection.
          if ((info != null) && (info.getBookId().toLowerCase().equals(this.bookId)))
            accepted = true;
        }
      }
      catch (Exception e)
      {
        LogUtils.error(e);
      }
    }
    return accepted;
  }
}
