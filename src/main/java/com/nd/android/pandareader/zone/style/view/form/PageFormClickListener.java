package com.nd.android.pandareader.zone.style.view.form;

import android.view.View;

/**
 * Steps the top image form above back one image on a click of the up button.
 */
final class PageFormClickListener implements View.OnClickListener {
    
    final StyleWidgetPageFormView host;
    
    PageFormClickListener(StyleWidgetPageFormView host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        StyleWidgetPageFormView.showPreviousTopImg(host);
    }
    
}
