package com.nd.android.pandareader.bookread.text;

import android.view.View;

/**
 * The send button just hands the submit to the activity.
 */
final class SendClickListener2 implements View.OnClickListener {

    SendClickListener2(ReplyCommentActivity activity) {
        this.activity = activity;
    }

    final ReplyCommentActivity activity;

    @Override
    public final void onClick(View v) {
        activity.submitReply();
    }

}
