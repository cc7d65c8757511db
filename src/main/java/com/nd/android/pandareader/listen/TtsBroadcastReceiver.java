/*
 * Drives TtsSpeechPlayer from the speech service's broadcasts. A broadcast with the app's own
 * action carries a type extra: d.a calls onPlayBegin, d.b moves to the next chunk or ends, and d.c
 * or d.d pauses. A d.f broadcast reports an error.
 */
package com.nd.android.pandareader.listen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quararex.tts.service.d;

final class TtsBroadcastReceiver
        extends BroadcastReceiver
{

    TtsBroadcastReceiver(TtsSpeechPlayer player)
    {
        super();
        this.player = player;
    }

    public final void onReceive(Context context, Intent intent)
    {
        if(intent.getAction().equals("com.nd.android.pandareader"))
        {
            String type = intent.getExtras().getString("type");
            if(type.equals(d.a))
            {
                if(player.listener != null)
                {
                    player.listener.onPlayBegin();
                }
            } else
            if(type.equals(d.b))
            {
                // Once chunkEnd reaches the last index, the text is done and both offsets reset.
                // Otherwise the next chunk starts two past chunkEnd (chunkEnd 20 gives readOffset
                // 22), and start() submits it.
                if(player.chunkEnd >= -1 + player.text.text.toString().length())
                {
                    player.readOffset = 0;
                    player.chunkEnd = 0;
                    player.listener.onEnd(null);
                } else
                {
                    player.readOffset = 2 + player.chunkEnd;
                    player.start();
                }
            } else
            if(player.state != 0 && player.state != 3 && (type.equals(d.d) || type.equals(d.c)))
            {
                if((type.equals(d.d) || type.equals(d.c)) && player.listener != null)
                {
                    player.listener.onPlayPaused();
                }
                player.pause();
            }
        } else
        if(intent.getAction().equals(d.f))
        {
            player.reportError();
        }
    }

    final TtsSpeechPlayer player;
}
