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

    TtsServiceConnection(TtsSpeechPlayer ttsspeechplayer)
    {
        super();
        player = ttsspeechplayer;
    }

    /**
     * Initializes the service, then calls start, which now takes the bound path and speaks. A
     * remote failure is reported as an error.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        player.ttsService = TtsServiceStub.asInterface(ibinder);
        try
        {
            player.ttsService.getState();
            player.start();
        }
        catch(RemoteException remoteexception)
        {
            player.reportError();
            LogUtils.error(remoteexception);
        }
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        player.ttsService = null;
    }

    final TtsSpeechPlayer player;
}
