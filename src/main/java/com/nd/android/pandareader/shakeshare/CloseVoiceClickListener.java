package com.nd.android.pandareader.shakeshare;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

/**
 * Turns the voice setting off, then puts the open-voice item in the menu.
 */
final class CloseVoiceClickListener
  implements View.OnClickListener
{
  final ShakeShareGroup group;

  CloseVoiceClickListener(ShakeShareGroup group)
  {
    this.group = group;
  }

  @Override
  public final void onClick(View view)
  {
    ShakeShareGroup.setVoiceOff();
    this.group.menu.setFirstItem(R.drawable.voice_open_selector, R.string.shakeshare_open_voice, this.group.openVoiceListener);
  }
}
