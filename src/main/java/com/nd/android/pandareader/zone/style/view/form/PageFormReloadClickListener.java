package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;

/**
 * Reloads the host page on click.
 */
final class PageFormReloadClickListener implements View.OnClickListener {
    
    final StyleWidgetPageFormView host;
    
    PageFormReloadClickListener(StyleWidgetPageFormView host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        StyleWidgetPageFormView.reloadPage(host);
    }
    
}
