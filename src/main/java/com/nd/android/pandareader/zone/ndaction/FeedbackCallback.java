/*
 * Listener for the feedback request. A pulled answer counts as success only when its resultState
 * is 10000; every other outcome reaches the listener's error side.
 */
package com.nd.android.pandareader.zone.ndaction;

import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.netprotocol.NdActionData;

/**
 * The answer to a feedback post; the action's listener is told.
 */
final class FeedbackCallback implements PullListener {
    final ReaduserdoNdAction action;

    FeedbackCallback(ReaduserdoNdAction action) {
        this.action = action;
    }

    @Override
    public void onPulled(int requestId, Object data, RequestFlag flag) {
        // The pulled data is cast directly, so it must be an NdActionData or null.
        NdActionData actionData = (NdActionData) data;
        if (action.listener != null) {
            if (actionData != null && actionData.resultState == 10000) {
                action.listener.onActionResult(actionData);
            } else {
                // A null answer, or one with any other resultState such as 0, is reported as an
                // error with whatever data came back.
                action.listener.onActionError(actionData);
            }
        }
    }

    @Override
    public void onError(int requestId, int errorCode, RequestFlag flag) {
        if (action.listener != null) {
            // A request error carries no data, so null is passed.
            action.listener.onActionError(null);
        }
    }
}
