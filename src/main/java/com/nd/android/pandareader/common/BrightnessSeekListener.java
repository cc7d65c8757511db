/*
 * Handles seek-bar drags for BrightnessRegulator: user moves change the window brightness live,
 * and releasing the thumb stores the level and re-arms the delayed 1635 message.
 */
package com.nd.android.pandareader.common;

import android.widget.SeekBar;

import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader.setting.power.SavePower;

final class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BrightnessRegulator regulator;

    BrightnessSeekListener(BrightnessRegulator regulator) {
        this.regulator = regulator;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Calls to setProgress() from code (fromUser false) are ignored, since show() and the
        // buttons apply brightness themselves. Each user move cancels the pending 1635 message and
        // applies the level with the curve, without saving it.
        if (fromUser) {
            regulator.handler.removeMessages(1635);
            BrightnessRegulator.applyBrightnessWithCurve(regulator.activity, progress);
            regulator.updateButtonStates(progress);
            regulator.updatePercentText(progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int nProgress = seekBar.getProgress();
        final AppSettings setting = AppSettings.getInstance();
        
        // Saves to the same slot currentBrightness() reads: the SavePower slot for mode 0, 1 or 3,
        // the day slot for any other mode, or otherwise AppSettings.
        if(setting.getPowerMode() == SavePower.MODE_POWER_SAVE) {
        	switch(SavePower.getInstance().getCurrentMode()) {
        	case 0:
        		SavePower.getInstance().setDayScreenLight(nProgress);
        		break;
        	case 1:
        		SavePower.getInstance().setNightScreenLight(nProgress);
        		break;
        	case 3:
        		SavePower.getInstance().setLowBatteryLight(nProgress);
        		break;
        	default:
        		SavePower.getInstance().setDayScreenLight(nProgress);
        	}
        	SavePower.getInstance().save();
        }
        else{
            setting.setBrightness(nProgress);
        }
        if (regulator.handler.hasMessages(1635)) {
            regulator.handler.removeMessages(1635);
        }
        // The 1635 message fires 3 s after the drag ends.
        regulator.handler.sendEmptyMessageDelayed(1635, 3000L);
    }
}
