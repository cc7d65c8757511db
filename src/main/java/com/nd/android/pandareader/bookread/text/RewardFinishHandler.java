package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Finishes the reward activity when it receives message 2, which RewardResultHandler posts 200 ms
 * after a successful reward.
 */
final class RewardFinishHandler extends Handler {
    final ReWardActivity activity;

    RewardFinishHandler(ReWardActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 2: {
                this.activity.finish();
                break;
            }
            default: {
                super.handleMessage(msg);
            }
        }
    }
}
