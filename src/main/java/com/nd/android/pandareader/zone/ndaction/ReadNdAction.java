package com.nd.android.pandareader.zone.ndaction;

import android.webkit.WebView;

/**
 * 
 * 读取页的Action
 * 
 */
public class ReadNdAction extends NdAction {
    @Override
    protected final int execute(WebView webView, NdActionLink action, ActionHandler handler) {
        super.execute(webView, action, handler);
        return 0;
    }

    @Override
    public final String getActionName() {
        return "read";
    }
}
