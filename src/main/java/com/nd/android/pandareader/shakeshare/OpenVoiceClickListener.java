package com.nd.android.pandareader.shakeshare;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

/**
 * Puts the open-voice item in the menu after calling getStackKey.
 */
final class OpenVoiceClickListener
  implements View.OnClickListener
{
  final ShakeShareGroup group;

  OpenVoiceClickListener(ShakeShareGroup group)
  {
    this.group = group;
  }

  @Override
  public final void onClick(View view)
  {
    ShakeShareGroup.getStackKey();
    this.group.menu.setFirstItem(R.drawable.voice_open_selector, R.string.shakeshare_open_voice, this.group.openVoiceListener);
  }
}
