/*
 * Callbacks for the panel's slide-in animation. At the start, the new layout is made visible and
 * tabs are disabled. At the end, tabs are re-enabled, the original layout is set to GONE, and the
 * demo panel and font colour preview are redrawn.
 */
package com.nd.android.pandareader.setting;

import android.view.View;
import android.view.animation.Animation;

import com.nd.android.pandareader_ssj.R;

final class ShowAnimationListener
  implements Animation.AnimationListener
{
  final ThemeSettingPanel owner;

  ShowAnimationListener(ThemeSettingPanel owner)
  {
    this.owner = owner;
  }

  public final void onAnimationEnd(Animation animation)
  {
    this.owner.setTabsClickable(true);
    if (this.owner.activity != null)
    {
      View originLayout = this.owner.activity.findViewById(R.id.theme_setting_origin_layout);
      if (originLayout != null)
        originLayout.setVisibility(View.GONE);
    }
    this.owner.updateDemoPanel();
    this.owner.updateFontColorPreview();
  }

  public final void onAnimationRepeat(Animation animation)
  {
  }

  public final void onAnimationStart(Animation animation)
  {
    if (this.owner.activity != null)
      this.owner.activity.findViewById(R.id.theme_setting_new_layout).setVisibility(View.VISIBLE);
    this.owner.setTabsClickable(false);
  }
}
