/*
 * Stores the newly selected page index of a top image form in its style view under the key
 * item_page, doing nothing when the form has no style view.
 */
package com.nd.android.pandareader.zone.style.view.form;

import com.nd.android.pandareader.common.view.OnPageSelectedListener;
import com.nd.android.pandareader.zone.style.view.StyleView;

final class StyleTopImgFormPageListener implements OnPageSelectedListener {
    final StyleTopImgFormView view;

    StyleTopImgFormPageListener(StyleTopImgFormView formView) {
        super();
        view = formView;
    }

    @Override
    public final void onIndexChanged(int i) {
        StyleView styleView = view.getStyleView();
        if (styleView != null)
            styleView.putInt("item_page", i);
    }
}
