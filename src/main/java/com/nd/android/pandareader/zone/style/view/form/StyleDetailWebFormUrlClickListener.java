/*
 * Click handler that asks the web detail form to run its collect action for the URL given at
 * construction; the clicked view itself is not used.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;

final class StyleDetailWebFormUrlClickListener implements View.OnClickListener {
    final StyleDetailWebFormView view;
    private final String url;

    StyleDetailWebFormUrlClickListener(StyleDetailWebFormView formView, String url) {
        super();
        view = formView;
        this.url = url;
    }

    @Override
    public final void onClick(View clickedView) {
        view.doCollectAction(url);
    }
}
