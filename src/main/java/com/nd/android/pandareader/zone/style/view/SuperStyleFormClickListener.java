/*
 * Click handler for one form in a SuperStyleView. It sends the form's style, its motion URL, the
 * view given at construction and the owner's extras to the owner's style click listener.
 */
package com.nd.android.pandareader.zone.style.view;

import android.view.View;

import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdDataConst;

final class SuperStyleFormClickListener implements View.OnClickListener {

    final SuperStyleView owner;
    private final NdDataConst.FormStyle style;
    private final FormEntity.StyleForm form;
    private final View view;

    SuperStyleFormClickListener(SuperStyleView owner, FormEntity.StyleForm form, NdDataConst.FormStyle style, View view) {
        this.owner = owner;
        this.form = form;
        this.style = style;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        // 调用中间层的监听
        if (this.owner.onStyleClickListener != null && this.form != null) {
            // This passes the owner's extras bundle itself rather than a copy, so changes the
            // listener makes reach the view's state; there is no press check and no delegate,
            // unlike StyleFormClickListener.
            this.owner.onStyleClickListener.onStyleClicked(this.style, this.form.getMotionUrl(), this.view, this.owner.extras);
        }
    }
}
