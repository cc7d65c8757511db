package com.nd.android.pandareader.shakeshare;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

/**
 * Starts a shake round while the share-in page shows, but only when no back step is pending and
 * the settings menu is closed.
 */
final class IdleCheckListener
  implements ShakeListener
{
  final ShakeShareActivity activity;

  IdleCheckListener(ShakeShareActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onShake()
  {
    if ((!this.activity.canGoBack()) && (!ShakeShareActivity.isGroupSettingShowing(this.activity)))
    {
      View view =  this.activity.findViewById(R.id.sharein_main);
      // A visibility of 0 is View.VISIBLE.
      if ((view != null) && (view.getVisibility() == 0))
        ShakeShareActivity.onShake(this.activity);
    }
  }
}
