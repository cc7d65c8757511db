/*
 * Handles the "gosns" action by resolving the link's URL through BookLookup, normalizing it and
 * adding client parameters when needed. The result is shown in the current WebView or in a newly
 * opened home activity.
 */
package com.nd.android.pandareader.zone.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.android.pandareader.common.BookLookup;
import com.nd.android.pandareader.common.UrlUtils;
import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;

public class GoSnsNdAction extends NdAction {

    @Override
    public final int handleAction(WebView webView, NdActionLink ndAction, ActionHandler handler) {
        super.handleAction(webView, ndAction, handler);
        String url = ndAction.getUrl();
        url = BookLookup.resolveUrl(url);
        if (!TextUtils.isEmpty(url)) {
            getActivity();
            url = UrlUtils.normalize(url);
            // Client parameters are added only when neither "resolution" nor "ver" occurs anywhere
            // in the URL as a substring, so a URL already holding either stays as it is.
            if (url.indexOf("resolution") < 0 && url.indexOf("ver") < 0) {
                url = ReaderUtils.appendClientParams(url);
            }
        }
        // The WebView is reused only inside ShowInfoBrowserActivity. Any other activity, or a null
        // WebView, sends the URL to ReaderUtils.openHomeActivity.
        if (webView != null && getActivity() instanceof ShowInfoBrowserActivity)
            webView.loadUrl(url);
        else
            ReaderUtils.openHomeActivity(getActivity(), url);

        return 0;
    }

    @Override
    public final String getActionName() {
        return "gosns";
    }
}
