/*
 * Animation listener whose three callbacks do nothing; the byte constructor only delegates to the
 * plain one.
 */
package com.nd.android.pandareader.bookread.vipimage;

import android.view.animation.Animation;

final class NoOpAnimationListener
  implements Animation.AnimationListener
{
  NoOpAnimationListener(VipImage vipImage)
  {
    this.vipImage = vipImage;
  }

  NoOpAnimationListener(VipImage vipImage, byte unused)
  {
    this(vipImage);
  }

  @Override
  public final void onAnimationEnd(Animation animation) {
  }

  @Override
  public final void onAnimationRepeat(Animation animation) {
  }

  @Override
  public final void onAnimationStart(Animation animation) {
  }

  final VipImage vipImage;
}
