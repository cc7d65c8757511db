/*
 * When the shake sound finishes, enables shaking again on the activity and releases the player so
 * its native resources are freed.
 */
package com.nd.android.pandareader.shakeshare;

import android.media.MediaPlayer;

final class SoundCompletionListener
  implements MediaPlayer.OnCompletionListener
{
  final ShakeAnimationHandler parent;

  SoundCompletionListener(ShakeAnimationHandler handler)
  {
    this.parent = handler;
  }

  @Override
  public final void onCompletion(MediaPlayer player)
  {
    ShakeShareActivity.enableShake(this.parent.activity);
    player.release();
  }
}
