/*
 * Main-thread handler that turns message 4010 into a recharge prompt dialog built on the action's
 * current activity, with a confirm button wired to the action's clickListener and a plain cancel
 * button.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.os.Handler;
import android.os.Message;

import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_ssj.R;

/**
 * Message 4010 asks whether to recharge panda coins.
 */
final class RechargeHandler extends Handler {
    final RechargePandaCoinNdAction action;

    RechargeHandler(RechargePandaCoinNdAction action) {
        this.action = action;
    }

    @Override
    public final void handleMessage(Message msg) {
        // The prompt is shown only for 4010 and only while the action still has an activity; with
        // no activity there is nothing to build the dialog on, so the message falls through to the
        // default handling.
        if (msg.what == 4010 && action.getActivity() != null) {
            DialogBuilder builder = new DialogBuilder(action.getActivity());
            builder.setTitle(R.string.usergrade_recharge);
            builder.setPositiveButton(R.string.recharge_now, action.clickListener);
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        } else {
            super.handleMessage(msg);
        }
    }
}
