/*
 * Timer task that NdActionHelper runs two seconds after a dispatch; it stops the shared timer and
 * clears the remembered request, which ends duplicate suppression.
 */
package com.nd.android.pandareader.zone.ndaction;

import java.util.TimerTask;

final class ClearTimerTask extends TimerTask
{

    final NdActionHelper owner;

    ClearTimerTask(NdActionHelper helper)
    {
        super();
        this.owner = helper;
    }

    @Override
    public final void run()
    {
        // 两秒后清除计时器和当前请求
        NdActionHelper.cancelTimer();
        NdActionHelper.currentAction = null;
    }
}
