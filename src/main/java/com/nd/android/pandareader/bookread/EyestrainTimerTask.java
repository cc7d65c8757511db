/*
 * One-shot task run by the eyestrain Timer. When it fires, it rechecks timerActive and that a
 * reading page is still up, then posts message 0 to uiHandler and cancels the timer. If either
 * check fails, it does nothing.
 */
package com.nd.android.pandareader.bookread;

import java.util.TimerTask;

final class EyestrainTimerTask extends TimerTask
{

    EyestrainTimerTask(EyestrainTimerStarter eyestrainTimerStarter)
    {
        super();
        timerStarter = eyestrainTimerStarter;
    }

    public final void run()
    {
        if(EyestrainManager.timerActive && EyestrainManager.isReadingPage())
        {
            EyestrainManager.uiHandler.sendEmptyMessage(0);
            EyestrainManager.cancelTimer();
        }
    }

    final EyestrainTimerStarter timerStarter;
}
