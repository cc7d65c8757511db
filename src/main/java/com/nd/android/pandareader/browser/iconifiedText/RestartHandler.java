/*
 * Handler that restarts a ScrollTextView's scrolling whenever any message arrives, whatever its
 * what value.
 */
package com.nd.android.pandareader.browser.iconifiedText;

import android.os.Handler;
import android.os.Message;

/**
 * Starts the text scrolling again from its start position.
 */
final class RestartHandler extends Handler
{
    final ScrollTextView view;

    RestartHandler(ScrollTextView scrollTextView) {
      this.view = scrollTextView;
    }

    public final void handleMessage(Message msg)
    {
      // Putting the offset back at scrollStart, setting scrolling and invalidating makes the next
      // draw begin the scroll over again.
      this.view.scrollX = this.view.scrollStart;
      this.view.scrolling = true;
      this.view.invalidate();
    }
}
