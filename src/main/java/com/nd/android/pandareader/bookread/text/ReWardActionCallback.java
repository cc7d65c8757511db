package com.nd.android.pandareader.bookread.text;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;

import com.nd.android.pandareader.common.ResultCallbackManager;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.netprotocol.NdActionData;

/**
 * Receives the pulled result of the reward request and turns it into messages on the activity's
 * sendHandler, using code 0 for new status and code 1 for failure. On new status it also passes
 * the data to ResultCallbackManager under "reward_callback".
 */
final class ReWardActionCallback implements PullListener {
    final ReWardActivity activity;

    ReWardActionCallback(ReWardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(int errorId, int resultCode, RequestFlag flag) {
        // Errors carry no text; only code 1 is posted, and only when sendHandler exists.
        if (this.activity.sendHandler != null) {
            this.activity.sendHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public final void onPulled(int taskId, Object object, RequestFlag flag) {
        NdActionData ndActionData = (NdActionData) object;
        // A null result posts nothing, so no handler message follows.
        if (ndActionData == null) {
            return;
        }

        // Any result state other than 10000 shows the server's errMsg directly and posts no
        // handler message.
        if (ndActionData.resultState != 10000) {
            ToastUtil.showText(ndActionData.errMsg, Gravity.CENTER);
            return;
        }

        if (ndActionData.isActionNewStatus) {
            this.activity.sendHandler.sendEmptyMessage(0);

            Bundle data = new Bundle();
            data.putSerializable("action_data", ndActionData);
            // The whole NdActionData is wrapped as a Serializable in a Bundle for whoever takes
            // "reward_callback".
            ResultCallbackManager.getInstance().takeResult("reward_callback", data);
        } else {
            // Otherwise the server's message text rides as obj with code 1.
            Message msg = this.activity.sendHandler.obtainMessage(1, ndActionData.message);
            this.activity.sendHandler.sendMessage(msg);
        }
    }
}
