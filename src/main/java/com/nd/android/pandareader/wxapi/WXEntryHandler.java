/*
 * Closes the entry activity in two steps. Message 0 finishes it and schedules message 1 for 300 ms
 * later; message 1 finishes the share activity. Other messages are ignored.
 */
package com.nd.android.pandareader.wxapi;

import android.os.Handler;
import android.os.Message;

final class WXEntryHandler extends Handler
{
    final WXEntryActivity activity;

    WXEntryHandler(WXEntryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        default:
            return;

        case 0:
            activity.finish();
            sendEmptyMessageDelayed(1, 300L);
            break;

        case 1:
            WXEntryActivity.finishShareActivity(activity);
            break;
        }
    }
}
