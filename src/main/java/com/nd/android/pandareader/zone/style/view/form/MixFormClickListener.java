/*
 * Click handler for a link in the mixed form that dispatches its stored URL through the action
 * helper.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.app.Activity;
import android.view.View;

import com.nd.android.pandareader.zone.ndaction.NdActionLink;
import com.nd.android.pandareader.zone.ndaction.NdActionHelper;

final class MixFormClickListener implements View.OnClickListener {
    
    final StyleWinMixFormView host;
    private final String url;

    MixFormClickListener(StyleWinMixFormView host, String url) {
        this.host = host;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        Activity activity = host.getActivity();
        // Without an attached activity the click is dropped.
        if (activity != null) {
            NdActionLink action = NdActionLink.parse(url);
            // Links whose action name is readuserdo run as a user action whose callback refreshes
            // the layout. Every other URL goes to handleUrlFlag, including one for which parse
            // returns null.
            if (action != null && "readuserdo".equals(action.getActionName())) {
                NdActionHelper.doUserAction(activity, url, "", new MixFormActionCallback(this));
            } else {
                NdActionHelper.create(activity).handleUrlFlag(url, true);
            }
        }
    }
}
