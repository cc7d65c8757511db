/*
 * Slides the lower shake panel back from a vertical offset to its resting place over 300 ms,
 * keeping the end position. It reaches the activity through the starter's handler.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.animation.TranslateAnimation;

import com.nd.android.pandareader_ssj.R;

final class DownAnimationRunnable
  implements Runnable
{
  final DownAnimationStarter parent;
  private final int offset;

  DownAnimationRunnable(DownAnimationStarter starter, int offset)
  {
    this.parent = starter;
    this.offset = offset;
  }

  @Override
  public final void run()
  {
    // The panel starts displaced by offset pixels and ends at 0, which undoes an earlier slide.
    TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, this.offset, 0.0F);
    animation.setFillAfter(true);
    animation.setDuration(300L);
    this.parent.parent.activity.findViewById(R.id.anim_down).startAnimation(animation);
  }
}
