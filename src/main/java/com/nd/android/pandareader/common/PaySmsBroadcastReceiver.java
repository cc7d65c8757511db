/*
 * Handles the outcome of a paid SMS send: on Activity.RESULT_OK it reports the
 * "com.nd.android.pandareader.actionSmsSend" result with a null Bundle to ResultCallbackManager,
 * and for any other result code it shows a short send-failed toast.
 */
package com.nd.android.pandareader.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.nd.android.pandareader_ssj.R;

/**
 * 付费Sms的广播接收器.
 */
public class PaySmsBroadcastReceiver extends BroadcastReceiver {

    /**
     * 广播接收事件调用方法.
     * @param context 上下文
     * @param intent 广播Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // getResultCode() returns the result code set for this broadcast; every code other than
        // RESULT_OK falls to the toast.
        switch (getResultCode()) {
        case Activity.RESULT_OK:
            ResultCallbackManager.getInstance().takeResult("com.nd.android.pandareader.actionSmsSend", (Bundle) null);
            break;
        default:
            Toast.makeText(context, R.string.sms_sendfail, Toast.LENGTH_SHORT).show();
            break;
        }
    }
    
    public PaySmsBroadcastReceiver() {
        
    }

   
}
