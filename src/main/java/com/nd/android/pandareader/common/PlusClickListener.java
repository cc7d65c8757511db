/*
 * Handles the plus button and its panel, mirroring the minus handler: raises the level by 10,
 * capped at 255, and saves it to the power-save slot or AppSettings before updating the controls
 * and the window.
 */
package com.nd.android.pandareader.common;

import android.view.View;

import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.setting.power.SavePower;

final class PlusClickListener implements View.OnClickListener {
    final BrightnessRegulator regulator;

    PlusClickListener(BrightnessRegulator regulator) {
        this.regulator = regulator;
    }

    @Override
    public final void onClick(View v) {
        int lv = regulator.currentBrightness() + 10;
        // Caps at 255: 250 becomes 255, so updateButtonStates() then disables the plus button.
        if (lv >= 255)
            lv = 255;
        final AppSettings setting = AppSettings.getInstance();
        // Mode 0, 1 or 3 selects the day, night or low-battery slot; any other mode writes the day
        // slot, which is also where currentBrightness() reads from.
        if (setting.getPowerMode() == SavePower.MODE_POWER_SAVE) {
            switch (SavePower.getInstance().getCurrentMode()) {
                case 0:
                    SavePower.getInstance().setDayScreenLight(lv);
                    break;
                case 1:
                    SavePower.getInstance().setNightScreenLight(lv);
                    break;
                case 3:
                    SavePower.getInstance().setLowBatteryLight(lv);
                    break;
                default:
                    SavePower.getInstance().setDayScreenLight(lv);
            }
            SavePower.getInstance().save();
        } else {
            setting.setBrightness(lv);
        }
        if (regulator.seekBar != null) {
            regulator.seekBar.setProgress(lv);
        }

        // Applied through the device curve, the same way as a drag.
        BrightnessRegulator.applyBrightnessWithCurve(regulator.activity, lv);
        regulator.updateButtonStates(lv);
        regulator.updatePercentText(lv);
        if (regulator.handler.hasMessages(1635)) {
            regulator.handler.removeMessages(1635);
        }
        regulator.handler.sendEmptyMessageDelayed(1635, 3000L);
    }
}
