/*
 * Click handler for the screen-wait option; each click builds a new timeout dialog through the
 * activity's `PowerSetting` and shows it.
 */
package com.nd.android.pandareader.setting.power;

import android.app.Dialog;
import android.view.View;

final class WaitTimeClickListener
        implements android.view.View.OnClickListener
{

    WaitTimeClickListener(SavePowerActivity activity)
    {
        super();
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        // Needs `powerSetting`, which is only set once `SavePowerActivity.onCreate` has run.
        Dialog dialog = activity.powerSetting.createScreenWaitDialog();
        dialog.show();
    }

    final SavePowerActivity activity;
}
