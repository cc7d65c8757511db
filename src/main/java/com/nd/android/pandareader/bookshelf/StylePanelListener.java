/*
 * Style form callback for StylePanel that ignores both the data-loaded and the empty
 * notifications, so form loading results trigger nothing further.
 */
package com.nd.android.pandareader.bookshelf;

import com.nd.android.pandareader.zone.style.view.StyleFormCallback;
import com.nd.netprotocol.NdStyleFormData;

final class StylePanelListener implements StyleFormCallback {
    final StylePanel panel;

    StylePanelListener(StylePanel stylePanel) {
        this.panel = stylePanel;
    }

    @Override
    public final void onDataLoaded(NdStyleFormData ndStyleFormData) {
    }

    @Override
    public final void onEmpty() {
    }
}
