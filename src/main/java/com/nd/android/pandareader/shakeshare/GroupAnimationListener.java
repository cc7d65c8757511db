/*
 * Animation listener for the share group: when an animation finishes, it calls
 * ShakeShareGroup.resetInfoHiding on the group. Start and repeat events are ignored.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.animation.Animation;

final class GroupAnimationListener
  implements Animation.AnimationListener
{
  final ShakeShareGroup group;

  GroupAnimationListener(ShakeShareGroup group)
  {
    this.group = group;
  }

  @Override
  public final void onAnimationEnd(Animation animation)
  {
    ShakeShareGroup.resetInfoHiding(this.group);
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
