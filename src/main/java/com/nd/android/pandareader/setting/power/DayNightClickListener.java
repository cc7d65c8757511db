/*
 * Shows the dialog that activity.powerSetting.createDayNightDialog returns; powerSetting must be
 * set before the first tap.
 */
package com.nd.android.pandareader.setting.power;

import android.app.Dialog;
import android.view.View;

/**
 * Each tap builds a new day/night brightness dialog from the activity's PowerSetting.
 */
final class DayNightClickListener implements View.OnClickListener {

    final SavePowerActivity activity;

    DayNightClickListener(SavePowerActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        Dialog dialog = activity.powerSetting.createDayNightDialog();
        dialog.show();
    }
}
