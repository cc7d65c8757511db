/*
 * Reloads the WebView for reload links. When a handler is given and the view carries the
 * reload_expand tag under viewTagKey, message 3101 goes to the handler instead.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

import com.nd.android.pandareader_ssj.R;

public class ReloadNdAction extends NdAction {
    /**
     * A resource id serves as the tag key because View.setTag with a key requires one; webView
     * must be non-null on every path.
     */
    public static int viewTagKey = R.string.app_name;
    public static String reloadExpandTag = "reload_expand";
    
    @Override
    public final int handleAction(WebView webView, NdActionLink ndAction2, ActionHandler actionHandler) {
        super.handleAction(webView, ndAction2, actionHandler);

        if (actionHandler != null) {
            Object flag = webView.getTag(viewTagKey);
            
            if (flag != null && reloadExpandTag.equals(flag)) {
                actionHandler.sendEmptyMessage(3101);
            }
            else {
                webView.reload();
            }
        }
        else {
            webView.reload();
        }

        return 0;
    }

    @Override
    public final String getActionName() {
        return "reload";
    }

}
