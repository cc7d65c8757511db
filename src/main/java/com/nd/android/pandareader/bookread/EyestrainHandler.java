/*
 * Bound to the main looper, so the eye strain screen starts on the UI thread whatever thread built
 * the handler or posted the message.
 */
package com.nd.android.pandareader.bookread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the main thread; message 0, sent by EyestrainTimerTask when the rest interval has passed,
 * starts the eye strain screen.
 */
final class EyestrainHandler extends Handler
{

    EyestrainHandler()
    {
        super(Looper.getMainLooper());
    }

    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 0:
            EyestrainManager.startEyestrain();
            break;
        // Other codes fall through to the default Handler behaviour.
        default:
            super.handleMessage(message);
            break;
        }
    }
}
