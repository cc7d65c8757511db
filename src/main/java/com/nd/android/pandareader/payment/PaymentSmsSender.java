/*
 * Sends a plain text SMS through the platform SmsManager; the sent-status callback is a broadcast
 * PendingIntent built from an empty Intent, and no delivery callback is given.
 */
package com.nd.android.pandareader.payment;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.gsm.SmsManager;

import com.nd.android.pandareaderlib.util.LogUtils;

public final class PaymentSmsSender extends PaymentBase {
    private static final String[] smsKeywords = { "downloadsms", "downloadbindcash", "downloadcash", "downloadpaying",
            "downloadfail", "sessionerror" };

    /**
     * Any Throwable is caught and logged, so a failed send never reaches the caller.
     */
    public static void sendSms(Context context, String phone, String sms) {
        try {
            SmsManager sm = SmsManager.getDefault();
            Intent it = new Intent();

            PendingIntent pi = PendingIntent.getBroadcast(context, 0, it, 0);

            sm.sendTextMessage(phone, null, sms, pi, null);
        } catch (Throwable e) {
            LogUtils.error(e);
        }
    }
}
