/*
 * Every message, whatever its what value, makes the player report progress; scheduleProgress posts
 * these messages at 300 ms and 500 ms.
 */
package com.nd.android.pandareader.listen;

import android.os.Handler;
import android.os.Message;

final class TtsProgressHandler
        extends Handler
{

    TtsProgressHandler(TtsSpeechPlayer player)
    {
        super();
        this.player = player;
    }

    public final void handleMessage(Message message)
    {
        player.reportProgress();
    }

    final TtsSpeechPlayer player;
}
