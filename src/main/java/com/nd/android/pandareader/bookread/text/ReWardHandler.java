/*
 * Handles sendHandler-style messages for the reward screen. It hides the waiting indicator for
 * every message, then builds the reward view on code 0 or shows a network-error toast on code 1.
 * Any exception is logged and swallowed.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

final class ReWardHandler extends Handler {
    final ReWardActivity activity;

    ReWardHandler(ReWardActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            this.activity.hideWaiting();
            switch (msg.what) {
                case 0: {
                    ReWardActivity.initRewardView(this.activity);
                    break;
                }
                case 1: {
                    // Code 1 ignores msg.obj and always shows the generic network-error string.
                    ToastUtil.show(R.string.network_error, Gravity.CENTER);
                    break;
                }
                default: {
                    super.handleMessage(msg);
                }
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }
}
