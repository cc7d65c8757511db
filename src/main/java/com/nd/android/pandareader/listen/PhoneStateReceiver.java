/*
 * Pauses listening when a call rings or an outgoing call starts, through the player's callback
 * field rather than its controller field. IflytekSpeechPlayer registers this receiver in start and
 * resume and unregisters it in pause and destroy.
 */
package com.nd.android.pandareader.listen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nd.android.pandareaderlib.util.LogUtils;

/**
 * 当打电话时，暂停播放
 * 
 */
final class PhoneStateReceiver extends BroadcastReceiver
{
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        LogUtils.debug((new StringBuilder("Intent Action: ")).append(action).toString());
        if(!TextUtils.isEmpty(action))
        {
            if(action.equals("android.intent.action.PHONE_STATE"))
            {
                int callState = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
                switch(callState)
                {
                default:
                    break;

                // Call state 1 is TelephonyManager.CALL_STATE_RINGING, and it pauses whatever the
                // player's state is. Other states, such as idle or off-hook, do nothing.
                case 1:
                    if(player.callback != null)
                    {
                        player.callback.pauseListen();
                    }
                    break;
                }
            } else
            if(action.equals("android.intent.action.NEW_OUTGOING_CALL") && !TextUtils.isEmpty(intent.getStringExtra("android.intent.extra.PHONE_NUMBER")) && player.state == 1 && player.callback != null)
            {
                player.callback.pauseListen();
            }
        }
    }

    /**
     * 科大讯飞语音播放器
     */
    final IflytekSpeechPlayer player;

    PhoneStateReceiver(IflytekSpeechPlayer player)
    {
        super();
        this.player = player;
    }
}
