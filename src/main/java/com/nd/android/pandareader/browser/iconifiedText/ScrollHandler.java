/*
 * Moves a ScrollTextView marquee one step per message and asks it to redraw.
 */
package com.nd.android.pandareader.browser.iconifiedText;

import android.os.Handler;
import android.os.Message;

final class ScrollHandler extends Handler
{
    final ScrollTextView view;

    ScrollHandler(ScrollTextView scrollTextView) {
      this.view = scrollTextView;
    }

    public final void handleMessage(Message msg)
    {
      ScrollTextView target = this.view;
      target.scrollX = (target.scrollX - 3.0F);
      // Stops once the text plus the gap has scrolled by. With scrollStart 0, gap 75 and textWidth
      // 100, this needs 3n - 75 >= 95, so n >= 57 steps, after which scrollX resets to 0.
      if (this.view.scrollStart - this.view.scrollX - this.view.scrollGap >= this.view.textWidth - 5.0F)
      {
        this.view.scrolling = false;
        this.view.scrollX = this.view.scrollStart;
      }
      this.view.invalidate();
    }
};
