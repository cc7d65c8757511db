/*
 * Click handler on the page form that passes its fixed action URL to the action helper, using the
 * host view's context as the activity.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.app.Activity;
import android.view.View;

import com.nd.android.pandareader.zone.ndaction.NdActionHelper;

final class PageFormActionClickListener implements View.OnClickListener {
    
    final StyleWidgetPageFormView host;
    private final String actionUrl;
    
    PageFormActionClickListener(StyleWidgetPageFormView host, String actionUrl) {
        this.host = host;
        this.actionUrl = actionUrl;
    }

    @Override
    public void onClick(View v) {
        // The cast requires the host view to have been created with an Activity context.
        NdActionHelper.create((Activity) host.getContext()).handleUrlFlag(actionUrl, true);
    }
}
