/*
 * Handles the hasten button. An accepted click starts HastenActivity.requestHasten when the
 * network is available, or shows a centered connection-failure toast otherwise. A click is
 * accepted only if five seconds have passed since the last accepted one.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;
import android.view.Gravity;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.DownloadClient;
import com.nd.android.pandareader_ssj.R;

final class HastenClickListener
    implements android.view.View.OnClickListener
{
    final HastenActivity activity;

    HastenClickListener(HastenActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View view) {
        // Ignore repeated clicks within five seconds
        if(System.currentTimeMillis() - activity.lastHastenTime >= 5000L)
        {
            // The time is stored before the network check, so a click that failed for lack of
            // network also starts the lockout. For example, with the last accepted click at t, a
            // click at t+4999 ms is dropped and one at t+5000 ms is accepted.
            activity.lastHastenTime = System.currentTimeMillis();
            if(DownloadClient.isNetworkAvailable())
                HastenActivity.requestHasten(activity);
            else
                ToastUtil.showToast(R.string.common_message_netConnectFail, Gravity.CENTER);
        }
    }
}
