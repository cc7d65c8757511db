/*
 * Click handler for one form of a FormView. When the form view has a style click listener and its
 * style view recorded a touch press, it sends the form's motion URL, the view given at
 * construction and a copy of the form view's extras to that listener. It then passes the click to
 * the delegate.
 */
package com.nd.android.pandareader.zone.style.view;

import android.os.Bundle;
import android.view.View;

import com.nd.netprotocol.FormEntity;
import com.nd.netprotocol.NdDataConst;

final class StyleFormClickListener implements View.OnClickListener {

    final FormView owner;
    private final NdDataConst.FormStyle style;
    private final FormEntity.StyleForm form;
    private final View view;
    private final View.OnClickListener delegate;
    private final Bundle bundle;

    StyleFormClickListener(FormView owner, FormEntity.StyleForm form, NdDataConst.FormStyle style, View view, View.OnClickListener dispatch) {
        this.owner = owner;
        this.form = form;
        this.bundle = null;
        this.style = style;
        this.view = view;
        this.delegate = dispatch;
    }

    @Override
    public final void onClick(View view) {
        // 调用中间层的监听
        if (this.owner.onStyleClickListener != null && this.form != null &&  this.owner.styleView != null && this.owner.styleView.touchPressed) {

            // The new Bundle copies the owner's extras, so keys the listener adds do not change
            // the form view's own bundle.
            Bundle bundle = new Bundle(this.owner.extras);
            if (this.bundle != null)
                bundle.putAll(this.bundle);

            this.owner.onStyleClickListener.onStyleClicked(this.style, this.form.getMotionUrl(), this.view, bundle);
        }

        // 调用派发的监听
        if (this.delegate != null) {
            // The delegate runs even when the style listener was skipped, and it gets the clicked
            // view rather than the stored one.
            this.delegate.onClick(view);
        }
    }

}
