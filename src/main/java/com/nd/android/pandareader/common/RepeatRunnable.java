/*
 * Repeats a button's action while the button stays pressed, reposting itself every repeatInterval.
 */
package com.nd.android.pandareader.common;

final class RepeatRunnable implements Runnable
{
  final RepeatingImageButton button;

  RepeatRunnable(RepeatingImageButton button)
  {
    this.button = button;
  }

  @Override
  public final void run()
  {
    button.fireRepeat(false);
    // 按住期间按间隔重复执行
    if (button.isPressed())
    {
      button.postDelayed(this, button.repeatInterval);
    }
  }
}
