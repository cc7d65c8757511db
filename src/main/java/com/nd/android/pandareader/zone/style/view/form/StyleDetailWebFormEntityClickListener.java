package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;

import com.nd.netprotocol.FormEntity.StyleForm8;

/**
 * Click handler of the share button: shares the book of the form captured when the listener was
 * created.
 */
final class StyleDetailWebFormEntityClickListener implements View.OnClickListener {
    final StyleDetailWebFormView view;
    private final StyleForm8 form;

    StyleDetailWebFormEntityClickListener(StyleDetailWebFormView formView, StyleForm8 styleForm) {
        super();
        view = formView;
        form = styleForm;
    }

    @Override
    public final void onClick(View clickedView) {
        view.shareBook(form);
    }
}
