/*
 * At the end of the upper panel's return slide, starts loading on the share activity, which it
 * reaches through the runnable, the starter and the shake handler.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.animation.Animation;

final class UpAnimationListener
  implements Animation.AnimationListener
{
  final UpAnimationRunnable parent;

  UpAnimationListener(UpAnimationRunnable runnable)
  {
    this.parent = runnable;
  }

  @Override
  public final void onAnimationEnd(Animation animation)
  {
    ShakeShareActivity.startLoading(this.parent.parent.parent.activity);
  }

  @Override
  public final void onAnimationRepeat(Animation animation)
  {
  }

  @Override
  public final void onAnimationStart(Animation animation)
  {
  }
}
