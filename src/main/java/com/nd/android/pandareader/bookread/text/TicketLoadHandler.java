/*
 * Handles the ticket info load result. It always hides the waiting indicator first, then shows the
 * ticket view for code 0 or a centered network error toast for code 1.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader_ssj.R;
import com.nd.android.pandareaderlib.util.LogUtils;

final class TicketLoadHandler extends Handler {
    TicketLoadHandler(TicketActivity activity) {
        activity_ = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Exceptions from hiding the indicator or building the ticket view are caught and only
        // logged at debug level, so they never leave handleMessage.
        try {
            activity_.hideWaiting();
            
            switch (msg.what) {
                case 0: {                                            
                    TicketActivity.showTicketView(activity_);
                }
                break;
                    
                case 1:                    
                    ToastUtil.show(R.string.network_error, Gravity.CENTER);
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
        catch (Exception e) {
            LogUtils.debug(e);
        }
    }

    final TicketActivity activity_;
}
