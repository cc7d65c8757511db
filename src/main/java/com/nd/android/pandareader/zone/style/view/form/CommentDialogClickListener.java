/*
 * Handles a choice from a comment dialog's item list. Item 0 passes the comment text to the owning
 * form's style click listener. Item 1 runs the form's action link. Any other index only closes the
 * dialog.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.netprotocol.NdDataConst;

final class CommentDialogClickListener implements DialogInterface.OnClickListener {
    final StyleCommentFormView owner;
    private final String content;
    private final View anchorView;
    private final String actionHref;
    private final String actionImage;

    CommentDialogClickListener(StyleCommentFormView owner, String content, View anchorView, String actionHref, String actionImage) {
        this.owner = owner;
        this.content = content;
        this.anchorView = anchorView;
        this.actionHref = actionHref;
        this.actionImage = actionImage;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed first, for every index, before any action runs.
        dialog.dismiss();

        switch (which) {
            case 0:
                if (!TextUtils.isEmpty(content)) {

                    // With no listener set, choosing item 0 with content does nothing beyond
                    // closing the dialog.
                    if (owner.onStyleClickListener != null) {

                        owner.onStyleClickListener.onStyleClicked(NdDataConst.FormStyle.COMMENT, content, anchorView, owner.extras);
                    }
                    break;
                }
                // without content, falls through to case 1

            case 1:
                // The owner's context must be an Activity for this cast to succeed.
                NdActionHelper.doUserAction((Activity)owner.getContext(), actionHref, actionImage, owner.actionListener);
                break;

            default:
                break;
        }
    }
}
