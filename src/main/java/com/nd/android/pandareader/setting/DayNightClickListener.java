/*
 * Handles taps on the day and night labels. Either one records the chosen mode on the panel and in
 * AppSettings, flags the mode as changed, and slides the scheme panel in, logging any error.
 */
package com.nd.android.pandareader.setting;

import android.view.View;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

final class DayNightClickListener implements View.OnClickListener
{
  final ThemeSettingPanel owner;

  DayNightClickListener(ThemeSettingPanel owner)
  {
    this.owner = owner;
  }

  public final void onClick(View view)
  {
    // A view id other than the two labels falls through and changes nothing.
    switch (view.getId()) {
    case R.id.label_theme_daymode:
      this.owner.dayMode = true;
      AppSettings.getInstance().setDayMode(true);
      AppSettings.getInstance().setModeChanged(true);
      try {
    	  ThemeSettingPanel.animatePanel(this.owner, true);
      } catch (Throwable e) {
    	  LogUtils.error(e);
    	}
      break;
    // Mirrors the day branch with only the boolean flipped, so the two branches must be kept in
    // step.
    case R.id.label_theme_nightmode:
      this.owner.dayMode = false;
      AppSettings.getInstance().setDayMode(false);
      AppSettings.getInstance().setModeChanged(true);
      try {
    	  ThemeSettingPanel.animatePanel(this.owner, true);
      } catch (Throwable e) {
    	  LogUtils.error(e);
      }
    }
  }
}
