/*
 * Handles a two-outcome result for HastenActivity on the UI thread. After hiding the waiting
 * indicator, code 0 calls HastenActivity.onHastenSuccess and code 1 shows a centered network-error
 * toast.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

final class HastenResultHandler extends Handler
{
    final HastenActivity activity;

    HastenResultHandler(HastenActivity activity)
    {
        this.activity = activity;
    }

    public final void handleMessage(Message message)
    {
        // Any exception from these steps is logged and swallowed, so a failure in onHastenSuccess
        // or the toast does not propagate out of the handler.
        try
        {
            activity.hideWaiting();
            switch(message.what)
            {
            case 0:
                HastenActivity.onHastenSuccess(activity);
                break;
            case 1:
                ToastUtil.showToast(R.string.network_error, Gravity.CENTER);
                break;
            default:
                super.handleMessage(message);
                break;
            }
        }
        catch(Exception exception)
        {
            LogUtils.debug(exception);
        }
       
    }
}
