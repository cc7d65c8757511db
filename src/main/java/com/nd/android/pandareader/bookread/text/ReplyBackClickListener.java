/*
 * Any click calls closeOrConfirm on the ReplyCommentActivity it was built with; the clicked view
 * is not checked.
 */
package com.nd.android.pandareader.bookread.text;

import android.view.View;

/**
 * The back button hands the close to the activity, which asks first when text was typed.
 */
final class ReplyBackClickListener implements View.OnClickListener {

    ReplyBackClickListener(ReplyCommentActivity activity) {
        this.activity = activity;
    }

    final ReplyCommentActivity activity;

    @Override
    public final void onClick(View v) {
        activity.closeOrConfirm();
    }

}
