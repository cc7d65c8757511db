/*
 * Click handler for the wireless option; each click builds a new wifi dialog through the
 * activity's `PowerSetting` and shows it.
 */
package com.nd.android.pandareader.setting.power;

import android.app.Dialog;
import android.view.View;

final class WirelessClickListener
        implements android.view.View.OnClickListener
{

    WirelessClickListener(SavePowerActivity activity)
    {
        super();
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        // A new dialog is built on every click and is never reused.
        Dialog dialog = activity.powerSetting.createWirelessDialog();
        dialog.show();
    }

    final SavePowerActivity activity;
}
