/*
 * Passes the keyword parameter of searchbook links to a SearchCallback set through
 * setKeywordListener. Nothing happens when the link is null, the keyword is empty or no listener
 * is set, and 0 is always returned.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

public class SearchBookNdAction extends NdAction {

    private SearchCallback keywordListener;
    
    @Override
    public final String getActionName() {
        return "searchbook";
    }

    @Override
    protected final int handleAction(WebView webView, NdActionLink ndAction2, ActionHandler actionHandler) {
        super.handleAction(webView, ndAction2, actionHandler);

        // Runs the base handler and then the link entry with isContumeAction true, so both base
        // handlers run for links that arrive with a WebView.
        return handleAction(ndAction2, actionHandler, true);
    }

    @Override
    protected final int handleAction(NdActionLink action, ActionHandler actionHandler, boolean isContumeAction) {
        super.handleAction(action, actionHandler, isContumeAction);

        if (action != null) {
            String keyword = action.getParam("keyword");
            
            if (!TextUtils.isEmpty(keyword)) {
                if (keywordListener != null) {
                    keywordListener.onSearch(keyword);
                }
            }
        }

        return 0;
    }
    
    public final void setKeywordListener(SearchCallback listener) {
        keywordListener = listener;
    }
}
