/*
 * Fallback for message web links that the action helper passes on. It opens the URL, after
 * zone-mark replacement, in the info browser activity.
 */
package com.nd.android.pandareader.zone.style.view.form;

import android.content.Intent;

import com.nd.android.pandareader.zone.ShowInfoBrowserActivity;
import com.nd.android.pandareader.zone.ndaction.UrlFallback;
import com.nd.android.pandareader.zone.style.FormViewPool;

final class MessageUrlHandler implements UrlFallback {
    
    final MessageWebViewClient parent;

    MessageUrlHandler(MessageWebViewClient parent) {
        this.parent = parent;
    }

    @Override
    public boolean onFallback(String url) {
        // The context comes from the host message view, reached through the owning web client.
        Intent intent = new Intent(parent.host.getContext(), ShowInfoBrowserActivity.class);
        intent.putExtra("code_visit_url", FormViewPool.replaceZoneMark(url));
        parent.host.getContext().startActivity(intent);
        // Always reports the URL as handled.
        return true;
    }
    
}
