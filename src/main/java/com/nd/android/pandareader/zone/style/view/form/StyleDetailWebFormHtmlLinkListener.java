/*
 * Forwards clicks on links that the HTML tag handler attached to images to the web form's style
 * click listener, as DETAIL_WEB clicks carrying the URL, the form view and its extras.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;

import com.nd.android.pandareader.zone.personal.SimpleUrlSpan;
import com.nd.netprotocol.NdDataConst;

final class StyleDetailWebFormHtmlLinkListener implements SimpleUrlSpan.OnUrlClickListener {
    final StyleDetailWebFormHtmlTagHandler handler;

    StyleDetailWebFormHtmlLinkListener(StyleDetailWebFormHtmlTagHandler tagHandler) {
        super();
        handler = tagHandler;
    }

    @Override
    public final void onClick(String url, View view) {
        // With no listener set, the click is dropped.
        if (handler.view.onStyleClickListener != null)
            handler.view.onStyleClickListener.onStyleClicked(NdDataConst.FormStyle.DETAIL_WEB, url, handler.view, handler.view.extras);
    }
}
