/*
 * Shows the outcome of a ticket submission, and every message first hides the waiting indicator.
 * Code 0 toasts success, hides the keyboard, sets RESULT_OK and posts code 2 to rechargeHandler
 * after 200 ms; code 1 toasts a failure text.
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

final class TicketResultHandler extends Handler {
    TicketResultHandler(TicketActivity activity) {
        activity_ = activity;
    }

    @Override
    public void handleMessage(Message msg) { 
        activity_.hideWaiting();
        switch (msg.what) {
            case 0: {                       
                // 提交成功
                ToastUtil.show(R.string.ticket_successed, Gravity.CENTER);
                
                ReaderUtils.hideSoftKeyboard(activity_.ticketView);                
                // The result is set before the delayed close, so the caller receives RESULT_OK
                // when the activity finishes.
                activity_.setResult(Activity.RESULT_OK);
                activity_.rechargeHandler.sendEmptyMessageDelayed(2, 200);
            }
            break;
            
                case 1: {
                	// msg.obj must be a String when present. Null and "" both fall back to the
                	// ticket_failed string, while "abc" would be shown as given.
                	String tip = null;
                	if (msg.obj != null) {
                		tip = (String) msg.obj;
                	}
                	
                	if (TextUtils.isEmpty(tip)) {
                		ToastUtil.show(R.string.ticket_failed, Gravity.CENTER);
                	} else {
                		ToastUtil.show(tip, Gravity.CENTER);                		
                	}
            }
            break;

            default:
                super.handleMessage(msg);
                break;
        }
    }

    final TicketActivity activity_;
}
