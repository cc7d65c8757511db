/*
 * Style click handler for a StyleLayout. It first offers the click to StyleHelper.handleReadAjax
 * with the layout's data loader and passes it to the delegate only when that helper returns false.
 */
package com.nd.android.pandareader.zone.style.view;

import android.os.Bundle;
import android.view.View;

import com.nd.android.pandareader.zone.style.StyleHelper;
import com.nd.netprotocol.NdDataConst;

final class LayoutStyleClickListener implements StyleClickListener {

    final StyleLayout owner;
    private final StyleClickListener delegate;

    LayoutStyleClickListener(StyleLayout owner, StyleClickListener dispatch) {
        this.owner = owner;
        this.delegate = dispatch;
    }

    @Override
    public final void onStyleClicked(NdDataConst.FormStyle style, String data, View view, Bundle extras) {
        if (!StyleHelper.handleReadAjax(data, view, extras, this.owner.dataPullover, true)) {
            // With a null delegate, clicks the helper did not handle are dropped.
            if (this.delegate != null) {
                this.delegate.onStyleClicked(style, data, view, extras);
            }
        }
    }
}
