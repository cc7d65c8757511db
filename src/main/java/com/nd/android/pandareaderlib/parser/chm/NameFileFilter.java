package com.nd.android.pandareaderlib.parser.chm;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts files only, matching on the lower-case file name.
 */
public abstract  class NameFileFilter implements FileFilter {
  
  /**
   * Called with the file name already lowercased.
   */
  public abstract boolean matchesName(String lower);

  @Override
  public boolean accept( File f ) {
    // Directories, missing paths and null are rejected before any name check.
    if (f == null || !f.isFile()) {
      return false;
    }
    String lower = f.getName().toLowerCase();
    return matchesName(lower);
  }

}
