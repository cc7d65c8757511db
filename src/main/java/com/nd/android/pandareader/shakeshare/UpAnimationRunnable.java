/*
 * Slides the upper shake panel from a vertical offset back to its resting place over 300 ms. It
 * attaches a listener that starts loading once the slide ends.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.animation.TranslateAnimation;

import com.nd.android.pandareader_ssj.R;

final class UpAnimationRunnable
  implements Runnable
{
  final UpAnimationStarter parent;
  private final int offset;

  UpAnimationRunnable(UpAnimationStarter starter, int offset)
  {
    this.parent = starter;
    this.offset = offset;
  }

  @Override
  public final void run()
  {
    // Moving from offset to 0 reverses an earlier displacement, and fill-after keeps the end
    // position.
    TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, this.offset, 0.0F);
    animation.setFillAfter(true);
    animation.setDuration(300L);
    animation.setAnimationListener(new UpAnimationListener(this));
    this.parent.parent.activity.findViewById(R.id.anim_up).startAnimation(animation);
  }
}
