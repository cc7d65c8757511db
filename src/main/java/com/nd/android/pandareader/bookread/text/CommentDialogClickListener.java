/*
 * On any dialog button, dismisses the dialog and hides the soft keyboard from the main view. Then,
 * 200 ms later, it sends message 2 to the activity's delay handler.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

import com.nd.android.pandareader.util.ReaderUtils;

final class CommentDialogClickListener implements android.content.DialogInterface.OnClickListener {
    final CommentActivity activity;

    CommentDialogClickListener(CommentActivity commentactivity) {
        activity = commentactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        ReaderUtils.hideSoftKeyboard(activity.mainView);
        activity.delayHandler.sendEmptyMessageDelayed(2, 200L);
    }
}
