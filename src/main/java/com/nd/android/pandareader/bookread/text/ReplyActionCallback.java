/*
 * Turns the outcome of the reply request into messages for the activity's replyHandler: what 0 for
 * success and what 1 for failure, with the server's message attached when there is one.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Bundle;
import android.os.Message;

import com.nd.android.pandareader.common.ResultCallbackManager;
import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.netprotocol.NdActionData;

final class ReplyActionCallback implements PullListener {

    ReplyActionCallback(ReplyCommentActivity activity) {
        this.activity = activity;
    }

    final ReplyCommentActivity activity;

    /**
     * Errors carry no text, so the handler falls back to its generic failure toast.
     */
    @Override
    public final void onError(int errorCode, int requestCode, RequestFlag flag) {
        // 提示失败
        activity.replyHandler.sendEmptyMessage(1);
    }

    @Override
    public final void onPulled(int actionId, Object result, RequestFlag flag) {
        // result is taken to be an NdActionData, and its isActionNewStatus flag decides success.
        NdActionData actionData = (NdActionData) result;
        if (actionData.isActionNewStatus) {
            // 提示成功
            activity.replyHandler.sendEmptyMessage(0);
            Bundle bundle = new Bundle();
            bundle.putSerializable("action_data", actionData);
            // On success the action data also goes to ResultCallbackManager under the key
            // replay_comment_callback, spelled as it is, so the result reaches whatever waits on
            // that key.
            ResultCallbackManager.getInstance().takeResult(
                    "replay_comment_callback", bundle);
        } else { // 提示失败
            // The server's message goes in obj; when it is null or empty the handler shows its
            // default failure text.
            Message msg = activity.replyHandler.obtainMessage(1, actionData.message);
            msg = activity.replyHandler.obtainMessage(1, actionData.message);
            activity.replyHandler.sendMessage(msg);
        }
    }

}
