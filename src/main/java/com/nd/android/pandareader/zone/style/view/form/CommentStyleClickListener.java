/*
 * Click listener that reports a comment click to the owning form's style click listener, when one
 * is set. It passes the given text, the clicked view as anchor and the owner's extras.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;

import com.nd.netprotocol.NdDataConst;

final class CommentStyleClickListener implements View.OnClickListener {
    final StyleCommentFormView owner;
    private final String content;

    CommentStyleClickListener(StyleCommentFormView owner, String content) {
        this.owner = owner;
        this.content = content;
    }

    @Override
    public final void onClick(View v) {

        if (owner.onStyleClickListener != null) {

            owner.onStyleClickListener.onStyleClicked(NdDataConst.FormStyle.COMMENT, content, v, owner.extras);
        }
    }
}
