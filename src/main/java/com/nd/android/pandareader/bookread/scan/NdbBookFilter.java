/*
 * Accepts an existing .ndb file, with the extension checked case-insensitively, only when
 * NdbBookReader opens it, reports isCached and gives a non-empty hash id equal to bookId; it
 * rejects everything else, including null.
 */
package com.nd.android.pandareader.bookread.scan;

import android.text.TextUtils;

import com.nd.android.pandareaderlib.parser.ndb.NdbBookReader;

import java.io.File;
import java.io.FileFilter;

public final class NdbBookFilter
  implements FileFilter
{
  private String bookId;

  public NdbBookFilter(String bookId)
  {
    this.bookId = bookId;
  }

  @Override
  public final boolean accept(File file)
  {
    boolean accepted = false;
    if ((file != null) && (file.exists()) && (file.isFile()) && (file.getName().toLowerCase().endsWith(".ndb")))
    {
      NdbBookReader reader = NdbBookReader.open(file.getAbsolutePath());
      if ((reader != null) && (reader.isCached()))
      {
        String hashId = reader.getHashId();
        if ((!TextUtils.isEmpty(hashId)) && (hashId.equals(this.bookId)))
          accepted = true;
      }
    }
    return accepted;
  }
}
