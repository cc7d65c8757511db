/*
 * Runnable that saves the scheme under the given name through ReaderSchemeLoader.saveScheme, then
 * marks schemes as changed. The owner argument is not kept.
 */
package com.nd.android.pandareader.setting;

import com.nd.android.pandareader.util.file.FileNameUtil;
import com.nd.android.pandareaderlib.util.LogUtils;

final class PathClearTask
  implements Runnable
{
  private final String path;

  PathClearTask(ThemeSettingPanel owner, String path)
  {
    this.path = path;
  }

  public final void run()
  {
    try
    {
      ReaderSchemeLoader.saveScheme(this.path);
      AppSettings.getInstance().setSchemesChanged(true);
    }
    catch (Exception e)
    {
      LogUtils.error(e);
    }
  }
}
