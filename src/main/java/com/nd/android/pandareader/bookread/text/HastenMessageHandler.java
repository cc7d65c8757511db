/*
 * Shows the outcome of a hasten request on the UI thread, and every message first hides the
 * waiting indicator. Code 0 toasts success, hides the keyboard, sets RESULT_OK and asks
 * finishHandler for message 2 after 200 ms. Code 1 toasts the attached text, or a generic failure
 * string when no text is attached or it is empty.
 */
package com.nd.android.pandareader.bookread.text;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader_ssj.R;

final class HastenMessageHandler extends Handler
{
    final HastenActivity activity;

    HastenMessageHandler(HastenActivity activity)
    {
        this.activity = activity;
    }

    public final void handleMessage(Message message)
    {
        activity.hideWaiting();
        switch (message.what) {
            case 0:
                ToastUtil.showToast(R.string.hasten_successed, Gravity.CENTER);
                ReaderUtils.hideSoftKeyboard(activity.rootView);
                activity.setResult(Activity.RESULT_OK);
                activity.finishHandler.sendEmptyMessageDelayed(2, 200L);
                break;
            case 1:
                String errMsg = null;
                Object obj = message.obj;
                // When obj is set it must be a String, or the cast throws.
                if (obj != null)
                    errMsg = (String)obj;
                if (TextUtils.isEmpty(errMsg))
                {
                    ToastUtil.showToast(R.string.hasten_failed, Gravity.CENTER);
                } else
                {
                    ToastUtil.showToast(errMsg, Gravity.CENTER);
                }
                
                break;
            default:
                super.handleMessage(message);
                break;
        }
    }
}
