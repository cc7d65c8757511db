/*
 * Forwards a clicked link span's URL to the web form's style click listener as a DETAIL_WEB click
 * with the form view and its extras, doing nothing when no listener is set.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;

import com.nd.android.pandareader.zone.personal.SimpleUrlSpan;
import com.nd.netprotocol.NdDataConst;

final class StyleDetailWebFormLinkListener implements SimpleUrlSpan.OnUrlClickListener {
    final StyleDetailWebFormView view;

    StyleDetailWebFormLinkListener(StyleDetailWebFormView formView) {
        super();
        view = formView;
    }

    @Override
    public final void onClick(String url, View clickedView) {
        if (view.onStyleClickListener != null)
            view.onStyleClickListener.onStyleClicked(NdDataConst.FormStyle.DETAIL_WEB, url, view, view.extras);
    }
}
