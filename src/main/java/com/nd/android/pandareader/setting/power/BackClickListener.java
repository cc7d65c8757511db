/*
 * Back button handler for the power-saving screen; it just finishes `SavePowerActivity`.
 */
package com.nd.android.pandareader.setting.power;

import android.view.View;

final class BackClickListener
        implements android.view.View.OnClickListener
{

    BackClickListener(SavePowerActivity activity)
    {
        super();
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        activity.finish();
    }

    /**
     * Screen whose back button this listener closes.
     */
    final SavePowerActivity activity;
}
