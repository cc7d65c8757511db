/*
 * Dialog button handler with no action of its own, so a click has only the effect the dialog
 * applies by itself.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.DialogInterface;

final class EmptyDialogListener implements DialogInterface.OnClickListener {
    
    EmptyDialogListener(ReplyCommentActivity activity) {
        this.activity = activity;
    }
    
    final ReplyCommentActivity activity;
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        //Empty
    }
    
}
