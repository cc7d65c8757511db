package com.nd.android.pandareader.setting;

import android.view.View;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

/**
 * Handles both mode labels: it records the chosen mode, flags the change, and slides the panel in.
 */
final class DayNightClickListener implements View.OnClickListener
{
  final ThemeSettingPanel owner;

  DayNightClickListener(ThemeSettingPanel paramThemeSettingPanel)
  {
    this.owner = paramThemeSettingPanel;
  }

  /**
   * Any other view id does nothing.
   */
  public final void onClick(View paramView)
  {
    switch (paramView.getId()) {
    case R.id.label_theme_daymode:
      this.owner.dayMode = true;
      AppSettings.getInstance().setDayMode(true);
      AppSettings.getInstance().setModeChanged(true);
      try {
    	  ThemeSettingPanel.animatePanel(this.owner, true);
      } catch (Throwable localException) {
    	  LogUtils.error(localException);
    	}
      break;
    case R.id.label_theme_nightmode:
      this.owner.dayMode = false;
      AppSettings.getInstance().setDayMode(false);
      AppSettings.getInstance().setModeChanged(true);
      try {
    	  ThemeSettingPanel.animatePanel(this.owner, true);
      } catch (Throwable localException) {
    	  LogUtils.error(localException);
      }
    }
  }
}
