/*
 * Click listener that refreshAd sets on the ad layout. onClick is empty, so taps on the layout
 * itself are taken without any action.
 */
package com.nd.android.pandareader.bookread.ad;

import android.view.View;

final class AdPlaceholderClickListener implements android.view.View.OnClickListener
{

    AdPlaceholderClickListener(AdManager admanager)
    {
        adManager = admanager;
    }

    public final void onClick(View view)
    {
    }

    final AdManager adManager;
}
