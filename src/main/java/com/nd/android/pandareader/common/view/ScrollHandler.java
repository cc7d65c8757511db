package com.nd.android.pandareader.common.view;

import android.os.Handler;
import android.os.Message;

final class ScrollHandler extends Handler
{
    /**
     * @param owner2
     *            拥有者
     */
    ScrollHandler(MarqueeTextView owner2)
    {
        marquee = owner2;
    }

    /** @see Handler#handleMessage(Message) */
    @Override
    public final void handleMessage(Message message)
    {
        // On 1010, scrollOffset moves to getScrollLimit only when canScroll is true; the repeat counter
        // runs only when repeatToWindow is set or arg1 is 1. 1020 resets the marquee, and other
        // messages go to the default handling.
        if (message.what == 1010)
        {
        	marquee.waiting = false;
        	marquee.running = true;
            marquee.scrollOffset = marquee.canScroll() ? marquee
                    .getScrollLimit() : marquee.scrollOffset;
            if (marquee.repeatToWindow || message.arg1 == 1)
            {
            	marquee.repeatCounter++;
            }
            marquee.invalidate();
        }
        else if (message.what == 1020)
        {
            marquee.reset();
        }
        else
        {
            super.handleMessage(message);
        }
    }

    final MarqueeTextView marquee;
}
