/*
 * Click handler for the ad delete button. It empties the slot through clearAd and hides the ad
 * view, so the slot stays empty until refreshAd shows an ad again.
 */
package com.nd.android.pandareader.bookread.ad;

import android.view.View;

final class AdCloseListener
    implements android.view.View.OnClickListener
{

    AdCloseListener(AdManager admanager)
    {
        adManager = admanager;
    }

    public final void onClick(View view)
    {
        adManager.clearAd();
        if(adManager.adView != null)
            adManager.adView.setVisibility(View.GONE);
    }

    final AdManager adManager;
}
