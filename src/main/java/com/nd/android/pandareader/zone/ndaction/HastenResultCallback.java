/*
 * Bridges the Bundle that the hasten screen returns to the ReaduserdoNdAction's listener.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.os.Bundle;

import com.nd.android.pandareader.common.ResultCallback;
import com.nd.netprotocol.NdActionData;

/**
 * Hands the result of the hasten screen ("action_data") on to the action's listener.
 */
final class HastenResultCallback implements ResultCallback {
    final ReaduserdoNdAction action;

    HastenResultCallback(ReaduserdoNdAction action) {
        this.action = action;
    }

    @Override
    public Object onResult(Bundle arguments) {
        // A null Bundle or a missing "action_data" gives null, which is still passed on as a
        // result.
        NdActionData data = arguments == null ? null : (NdActionData) arguments.getSerializable("action_data");
        if (action.listener != null) {
            action.listener.onActionResult(data);
        }
        // Always returns null.
        return null;
    }
}
