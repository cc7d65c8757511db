/*
 * Directory filter for the scheme folder that accepts every entry whose name
 * ReaderUtils.isThemeName rejects. The owner argument is unused.
 */
package com.nd.android.pandareader.setting;

import com.nd.android.pandareader.util.ReaderUtils;

import java.io.File;
import java.io.FilenameFilter;

final class SchemeDirFilter
  implements FilenameFilter
{
  SchemeDirFilter(ThemeSettingPanel owner)
  {
  }

  public final boolean accept(File dir, String name)
  {
    return !ReaderUtils.isThemeName(name);
  }
}
