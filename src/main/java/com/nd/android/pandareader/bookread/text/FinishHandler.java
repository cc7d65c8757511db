/*
 * Closes HastenActivity when it handles a message with code 2; any other code goes to the base
 * Handler, whose handleMessage does nothing.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

final class FinishHandler extends Handler
{
    final HastenActivity activity;

    FinishHandler(HastenActivity activity)
    {
        this.activity = activity;
    }

    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 2:
            activity.finish();
            break;
        default:
            super.handleMessage(message);
            break;
        }
       
    }
}
