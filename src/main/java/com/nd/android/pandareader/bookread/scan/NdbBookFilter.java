package com.nd.android.pandareader.bookread.scan;

import android.text.TextUtils;

import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts only existing .ndb files whose cached hash id equals the given id exactly
 * (case-sensitive).
 */
public final class NdbBookFilter
  implements FileFilter
{
  private String bookId;

  public NdbBookFilter(String paramString)
  {
    this.bookId = paramString;
  }

  @Override
  public final boolean accept(File paramFile)
  {
    boolean bool = false;
    if ((paramFile != null) && (paramFile.exists()) && (paramFile.isFile()) && (paramFile.getName().toLowerCase().endsWith(".ndb")))
    {
      NdbBookReader localNdbBookReader = NdbBookReader.open(paramFile.getAbsolutePath());
      // Files that open but are not cached are rejected without reading the id.
      if ((localNdbBookReader != null) && (localNdbBookReader.isCached()))
      {
        String str = localNdbBookReader.getHashId();
        if ((!TextUtils.isEmpty(str)) && (str.equals(this.bookId)))
          bool = true;
      }
    }
    return bool;
  }
}
