package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;

/**
 * Sends clicks to the host's static page-click handler.
 */
final class PageFormClickListener implements View.OnClickListener {
    
    final StyleWidgetPageFormView host;
    
    PageFormClickListener(StyleWidgetPageFormView host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        StyleWidgetPageFormView.handlePageClick(host);
    }
    
}
