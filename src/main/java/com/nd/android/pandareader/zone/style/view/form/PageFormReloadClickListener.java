package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;

/**
 * Steps the top image form above forward one image on a click of the down button.
 */
final class PageFormReloadClickListener implements View.OnClickListener {
    
    final StyleWidgetPageFormView host;
    
    PageFormReloadClickListener(StyleWidgetPageFormView host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        StyleWidgetPageFormView.showNextTopImg(host);
    }
    
}
