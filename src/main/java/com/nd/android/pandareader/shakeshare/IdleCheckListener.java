package com.nd.android.pandareader.shakeshare;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

/**
 * Hides the share-in page on shake, but only when no back step is pending and no upload is
 * running.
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
    if ((!this.activity.canGoBack()) && (!ShakeShareActivity.isUploading(this.activity)))
    {
      View view =  this.activity.findViewById(R.id.sharein_main);
      // A visibility of 0 is View.VISIBLE.
      if ((view != null) && (view.getVisibility() == 0))
        ShakeShareActivity.hideSharePage(this.activity);
    }
  }
}
