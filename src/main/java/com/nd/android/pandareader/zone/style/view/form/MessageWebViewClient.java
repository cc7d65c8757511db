/*
 * Web client for the message form's embedded page that sends every link the page tries to load
 * through the action helper, with the zone mark replaced first.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.android.pandareader.zone.ndaction.NdActionHelper;
import com.nd.android.pandareader.zone.style.FormViewPool;

final class MessageWebViewClient extends WebViewClient {
    
    final StyleWinMessageFormView host;

    MessageWebViewClient(StyleWinMessageFormView host) {
        this.host = host;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The helper's boolean becomes the override result, where true keeps the page from loading
        // the URL itself; MessageUrlHandler is supplied as the fallback.
        return NdActionHelper.create(host.getActivity()).handleUrl(view, FormViewPool.replaceZoneMark(url), new MessageUrlHandler(this), null, false);
    }
    
}
