/*
 * Pull listener for a user-do request. It keeps the action, the request type and its url, and on
 * an answer it first updates the book state for favorites, then reports success or error to the
 * action's listener.
 */
package com.nd.android.pandareader.zone.ndaction;

import com.nd.android.pandareader.common.cache.PullListener;
import com.nd.android.pandareader.common.cache.RequestFlag;
import com.nd.netprotocol.NdActionData;
import com.nd.netprotocol.NdDataConst;

/**
 * The answer to a user-do request (favorite, flower, egg, commend, sign-in, auto pay): the book's
 * state is updated, then the action's listener is told.
 */
final class UserDoRequestCallback implements PullListener {
    final ReaduserdoNdAction action;
    private final NdDataConst.FrameUserDoType type;
    private final String url;

    UserDoRequestCallback(ReaduserdoNdAction action, NdDataConst.FrameUserDoType type, String url) {
        this.action = action;
        this.type = type;
        this.url = url;
    }

    @Override
    public void onPulled(int requestId, Object data, RequestFlag flag) {
        NdActionData actionData = (NdActionData) data;
        // Only favorites with a known url update the book state, and this runs before the listener
        // is told, whatever the result state and even when actionData is null.
        if (type == NdDataConst.FrameUserDoType.FAVORITE && url != null) {
            // The query after the first '?' is passed, or the whole url when there is none; for
            // example "a/b?id=5&x=1" gives "id=5&x=1".
            int index = url.indexOf('?');
            ReaduserdoNdAction.updateBookState(actionData, index >= 0 ? url.substring(index + 1) : url);
        }
        if (action.listener != null) {
            // Only result state 10000 counts as success; null data or any other state goes to
            // onActionError with the data as received.
            if (actionData != null && actionData.resultState == 10000) {
                action.listener.onActionResult(actionData);
            } else {
                action.listener.onActionError(actionData);
            }
        }
    }

    /**
     * A failed request carries no data, so the listener's error call gets null.
     */
    @Override
    public void onError(int requestId, int errorCode, RequestFlag flag) {
        if (action.listener != null) {
            action.listener.onActionError(null);
        }
    }
}
