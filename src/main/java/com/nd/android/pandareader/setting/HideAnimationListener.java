/*
 * Callbacks for the panel's slide-out animation. Tabs are disabled while it runs; when it ends
 * they are re-enabled, the new layout is hidden and the schemes are rebuilt.
 */
package com.nd.android.pandareader.setting;

import android.view.View;
import android.view.animation.Animation;

import com.nd.android.pandareader_ssj.R;

final class HideAnimationListener
  implements Animation.AnimationListener
{
  final ThemeSettingPanel owner;

  HideAnimationListener(ThemeSettingPanel owner)
  {
    this.owner = owner;
  }

  public final void onAnimationEnd(Animation animation)
  {
    this.owner.setTabsClickable(true);
    if (this.owner.activity != null)
      this.owner.activity.findViewById(R.id.theme_setting_new_layout).setVisibility(View.INVISIBLE);
    this.owner.refreshSchemes();
  }

  public final void onAnimationRepeat(Animation animation)
  {
  }

  public final void onAnimationStart(Animation animation)
  {
    // Disabling tabs at the start keeps a second tap from starting another transition mid-slide.
    this.owner.setTabsClickable(false);
  }
}
