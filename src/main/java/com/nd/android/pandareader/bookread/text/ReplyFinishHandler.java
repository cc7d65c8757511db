/*
 * The implicit super() binds the handler to the looper of the thread that builds it, so finish
 * runs on that thread when message 2 arrives.
 */
package com.nd.android.pandareader.bookread.text;

import android.os.Handler;
import android.os.Message;

/**
 * Finishes the activity on message 2 and passes every other message to the base Handler.
 */
final class ReplyFinishHandler extends Handler {

    ReplyFinishHandler(ReplyCommentActivity activity) {
        this.activity = activity;
    }

    final ReplyCommentActivity activity;

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 2:
            activity.finish();
            break;
        default:
            super.handleMessage(msg);
        }
    }

}
