/*
 * Click handler for the top text form that forwards the click to the view's style click listener.
 * It passes along the form's style, its right link and the view's extras.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;

import com.nd.netprotocol.FormEntity.StyleForm3;
import com.nd.netprotocol.FormEntity;

final class StyleTopTxtClickListener implements View.OnClickListener {
    
    final StyleTopTxtFormView topTxtView;
    private final FormEntity.StyleForm3 form;
    
    StyleTopTxtClickListener(StyleTopTxtFormView topTxtView, FormEntity.StyleForm3 form) {
        super();
        this.topTxtView = topTxtView;
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        // Does nothing when no listener is set or the form is null.
        if (topTxtView.onStyleClickListener != null && form != null) {
            topTxtView.onStyleClickListener.onStyleClicked(form.getFormStyle(), form.rightHref, v, topTxtView.extras);
        }
    }
    
}
