/*
 * Saves the selected page of the StyleWinAdFormView into its style view under item_page, so the
 * position is stored with that view's state.
 */
package com.nd.android.pandareader.zone.style.view.form;

import com.nd.android.pandareader.common.view.OnPageSelectedListener;
import com.nd.android.pandareader.zone.style.view.StyleView;

final class WinAdPageChangeListener implements OnPageSelectedListener {
    
    final StyleWinAdFormView host;
    
    WinAdPageChangeListener(StyleWinAdFormView host) {
        this.host = host;
    }

    @Override
    public void onIndexChanged(int position) {
        StyleView styleView = host.getStyleView();
        // Before a style view is set, the new index is dropped.
        if (styleView != null) {
            styleView.putInt("item_page", position);
        }
    }
    
}
