/*
 * Click listener for a comment's reply control that hands the form's reply link, main link, user
 * name and the clicked view to the owning comment form's reply handler.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;

import com.nd.netprotocol.FormEntity;

final class CommentReplyClickListener implements View.OnClickListener {
    final StyleCommentFormView owner;
    private final FormEntity.StyleForm9 form;

    CommentReplyClickListener(StyleCommentFormView owner, FormEntity.StyleForm9 form) {
        this.owner = owner;
        this.form = form;
    }

    @Override
    public final void onClick(View v) {
        StyleCommentFormView.handleReply(owner, form.replyHref, form.href, form.userName, v);
    }
}
