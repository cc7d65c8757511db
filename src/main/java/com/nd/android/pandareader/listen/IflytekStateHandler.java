/*
 * Finishes a pause that was requested while the synthesizer was buffering. pause() posts message
 * 1000 after 300 ms. Each run then either pauses the synthesizer once buffering is over or posts
 * itself again.
 */
package com.nd.android.pandareader.listen;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

final class IflytekStateHandler
        extends Handler
{

    IflytekStateHandler(IflytekSpeechPlayer player)
    {
        super();
        this.player = player;
    }

    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        default:
            super.handleMessage(message);
            break;

        case 1000: 
            if(player.synthesizer != null)
            {
                LogUtils.debug((new StringBuilder("state: ")).append(player.synthesizer.getState().name()).toString());
                if(player.synthesizer.getState().name().equals("BUFFERING"))
                {
                    // Gives up when more than 3000 ms have passed since pause() set
                    // lastBufferingTime, which is around the eleventh 300 ms poll. The synthesizer
                    // is then left unpaused, the play icon is set to 1, a pause-failure message is
                    // shown and the waiting indicator is hidden.
                    if(System.currentTimeMillis() - player.lastBufferingTime > 3000L)
                    {
                        player.lastBufferingTime = 0L;
                        if(player.controller != null)
                        {
                            player.controller.setPlayIcon(1);
                        }
                        if(player.activity != null)
                        {
                            ToastUtil.showMessage(R.string.player_pause_fail);
                            player.activity.hideWaiting();
                        }
                    } else
                    {
                        sendEmptyMessageDelayed(1000, 300L);
                    }
                } else
                {
                    // Buffering has ended, so the deferred pause is applied now and the waiting
                    // indicator shown by pause() is hidden.
                    player.lastBufferingTime = 0L;
                    player.synthesizer.pause();
                    if(player.activity != null)
                    {
                        player.activity.hideWaiting();
                    }
                }
            }
            break;
        }
    }

    final IflytekSpeechPlayer player;
}
