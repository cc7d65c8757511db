/*
 * Click handler for the low-battery option on the power-saving screen; each click builds a fresh
 * screen-light dialog through the activity's `PowerSetting` and shows it.
 */
package com.nd.android.pandareader.setting.power;

import android.app.Dialog;
import android.view.View;

final class LowBatteryClickListener
        implements android.view.View.OnClickListener
{

    LowBatteryClickListener(SavePowerActivity activity)
    {
        super();
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        // `powerSetting` is assigned in `SavePowerActivity.onCreate`, so this handler relies on
        // that having run first.
        Dialog dialog = activity.powerSetting.createScreenLightDialog();
        dialog.show();
    }

    final SavePowerActivity activity;
}
