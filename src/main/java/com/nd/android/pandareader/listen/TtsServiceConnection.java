/*
 * Completes the asynchronous bind made in TtsSpeechPlayer.start. It stores the service, probes it
 * with getState and then calls start again, which now submits text because ttsService is set.
 */
package com.nd.android.pandareader.listen;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.nd.android.pandareaderlib.util.LogUtils;
import com.quararex.tts.service.TtsServiceStub;

final class TtsServiceConnection
        implements ServiceConnection
{

    TtsServiceConnection(TtsSpeechPlayer player)
    {
        super();
        this.player = player;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        player.ttsService = TtsServiceStub.asInterface(service);
        try
        {
            player.ttsService.getState();
            player.start();
        }
        catch(RemoteException e)
        {
            // A failing probe ends playback through reportError instead of starting it.
            player.reportError();
            LogUtils.error(e);
        }
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // Clearing ttsService makes the next start bind again.
        player.ttsService = null;
    }

    final TtsSpeechPlayer player;
}
