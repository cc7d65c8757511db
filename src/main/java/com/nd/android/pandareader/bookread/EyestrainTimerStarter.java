/*
 * Runnable that EyestrainManager.startTimer runs on its own thread. It reads the eye strain index
 * from AppSettings. If that interval is not -1 and a reading page is up, it schedules one
 * EyestrainTimerTask after that many ms. Otherwise it cancels any running timer.
 */
package com.nd.android.pandareader.bookread;

import com.nd.android.pandareader.setting.AppSettings;

import java.util.Timer;

final class EyestrainTimerStarter
    implements Runnable
{

    EyestrainTimerStarter()
    {
    }

    public final void run()
    {
        int i = AppSettings.getInstance().getEyestrainIndex();
        if(EyestrainManager.getInterval(i) != -1L && EyestrainManager.isReadingPage())
        {
            // An existing timer is kept, so calling startTimer again does not restart the
            // countdown.
            if(EyestrainManager.timer == null)
            {
                EyestrainManager.timerActive = true;
                EyestrainManager.timer = new Timer((new StringBuilder("eyestrain_timer_")).append(System.currentTimeMillis()).toString());
                EyestrainManager.timer.schedule(new EyestrainTimerTask(this), EyestrainManager.getInterval(i));
            }
            return;
        } else
        {
            EyestrainManager.cancelTimer();
            return;
        }
    }
}
