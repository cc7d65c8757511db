/*
 * Turns the voice setting on and swaps the menu's first item to the close-voice icon, text and
 * listener, so the next tap turns voice off.
 */
package com.nd.android.pandareader.shakeshare;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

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
    ShakeShareGroup.setVoiceOn();
    this.group.menu.setFirstItem(R.drawable.voice_close_selector, R.string.shakeshare_close_voice, this.group.closeVoiceListener);
  }
}
