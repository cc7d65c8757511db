/*
 * Main-thread handler that rebuilds the panel's scheme arrays and rebinds the grid on message 0.
 * It ignores other codes and logs any error.
 */
package com.nd.android.pandareader.setting;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareaderlib.util.LogUtils;

final class RefreshHandler extends Handler
{
  final ThemeSettingPanel owner;

  RefreshHandler(ThemeSettingPanel owner)
  {
    this.owner = owner;
  }

  public final void handleMessage(Message msg)
  {
    if (msg.what == 0)
      try {
			this.owner.refreshSchemes();
			this.owner.updateAdapterView();
		} catch (Throwable e) {
			LogUtils.error(e);
		}
  }
}
