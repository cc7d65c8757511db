/*
 * Plays the shake effect whenever any message arrives. The upper panel slides 38 dp up and the
 * lower panel 80 dp down, each over 300 ms, and each slide gets a starter listener holding its
 * offset. If voice is on, the shake sound also plays, and its completion listener re-enables
 * shaking and frees the player.
 */
package com.nd.android.pandareader.shakeshare;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

final class ShakeAnimationHandler extends Handler
{
  final ShakeShareActivity activity;

  ShakeAnimationHandler(ShakeShareActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message message)
  {
    super.handleMessage(message);

    // top part slides up, bottom part slides down
    int upOffset = 0 - ReaderUtils.dpToPixels(38.0F);
    TranslateAnimation upAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, upOffset);
    upAnimation.setFillAfter(true);
    upAnimation.setDuration(300L);
    upAnimation.setAnimationListener(new UpAnimationStarter(this, upOffset));
    upAnimation.setInterpolator(new LinearInterpolator());

    int downOffset = 0 + ReaderUtils.dpToPixels(80.0F);
    TranslateAnimation downAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, downOffset);
    downAnimation.setFillAfter(true);
    downAnimation.setDuration(300L);
    downAnimation.setAnimationListener(new DownAnimationStarter(this, downOffset));
    upAnimation.setInterpolator(new LinearInterpolator());

    activity.findViewById(R.id.anim_up).startAnimation(upAnimation);
    activity.findViewById(R.id.anim_down).startAnimation(downAnimation);
    if (ShakeShareGroup.isVoiceOn())
      try
      {
        // MediaPlayer.create returns null when the sound can't be prepared; the resulting
        // exception falls to the catch and is logged.
        MediaPlayer player = MediaPlayer.create(activity.getApplicationContext(), R.raw.shake);
        player.start();
        // The listener is attached after start, and the end of the sound releases the player.
        player.setOnCompletionListener(new SoundCompletionListener(this));
        return;
      }
      catch (Exception e)
      {
        LogUtils.error(e);
      }
  }
}
