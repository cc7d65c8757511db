/*
 * Click handler that opens its url with an ACTION_VIEW intent started from the AdManager's
 * activity, so the system picks the app that handles it. showAd and showServerAd bind a new one to
 * the server image each time they show it.
 */
package com.nd.android.pandareader.bookread.ad;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class AdLinkClickListener
    implements android.view.View.OnClickListener
{

    public AdLinkClickListener(AdManager admanager, String link)
    {
        super();
    	adManager = admanager;
        url = link;
    }

    public final void onClick(View view)
    {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        adManager.activity.startActivity(intent);
    }

    final AdManager adManager;
    private String url;
}
