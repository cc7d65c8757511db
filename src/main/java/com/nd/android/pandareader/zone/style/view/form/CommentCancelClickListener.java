/*
 * Dialog button listener that cancels the dialog whichever button was pressed; it takes no other
 * action on its owner form.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.DialogInterface;

final class CommentCancelClickListener implements DialogInterface.OnClickListener {
    final StyleCommentFormView owner;

    CommentCancelClickListener(StyleCommentFormView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        dialog.cancel();
    }
}
