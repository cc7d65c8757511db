/*
 * Toggles power saving when the checkbox, title bar or name label is clicked. It flips the
 * checkbox, switches `SavePower` into or out of its mode brightness and timeout, then enables or
 * greys out the option rows.
 */
package com.nd.android.pandareader.setting.power;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareader_ssj.R;

final class SavePowerClickListener
        implements android.view.View.OnClickListener
{

    SavePowerClickListener(SavePowerActivity activity)
    {
        super();
        this.activity = activity;
    }

    public final void onClick(View view)
    {
        switch(view.getId())
        {
        case R.id.save_power_title:
        case R.id.checkbox_save_power:
        case R.id.name_label:
        {
            // The new state is always read from the checkbox, whichever of the three views was
            // clicked, so all three behave the same.
            Button button = (Button)activity.findViewById(R.id.checkbox_save_power);
            boolean powerSaveOn;
            if(!button.isSelected())
                powerSaveOn = true;
            else
                powerSaveOn = false;
            button.setSelected(powerSaveOn);
            if(powerSaveOn)
            {
                activity.settingContent.setPowerSaveMode(SavePower.MODE_POWER_SAVE);
                // The mode is refreshed from the current hour before `applyMode` uses it.
                SavePower.getInstance().refreshMode();
                SavePower.getInstance().applyMode(activity);
                LogUtils.debug("$$  *** powerClicklistener ***");
                // Re-applying the saved timeout index writes that timeout to the system, and it is
                // written only if the system timeout could be read.
                SavePower.getInstance().setTimeoutIndex(activity.getParentOrSelfActivity(), SavePower.getInstance().getTimeoutIndex());
            } else
            {
                activity.settingContent.setPowerSaveMode(SavePower.MODE_NORMAL);
                // Turning power saving off brings back the app's own screen light.
                int brightness = AppSettings.getInstance().getScreenLight();
                SavePower.setScreenLight(activity, brightness);
                LogUtils.debug((new StringBuilder("$$  *** isTimeOutModify: ")).append(SavePower.isTimeoutModified()).append(" ***").toString());
                // The device's original timeout is written back only when power saving changed it,
                // so an untouched timeout is left alone.
                if(SavePower.isTimeoutModified())
                {
                    Context context = activity.getParentOrSelfActivity();
                    int deviceTimeout = SavePower.getModeSet().getDeviceTimeout();
                    SavePower.setSystemTimeout(context, deviceTimeout);
                }
            }
            // These four rows are the ones `onCreate` enables by the same rule, so both places
            // stay in step.
            TextView dayNightView = (TextView)activity.findViewById(R.id.setDayNight);
            dayNightView.setEnabled(powerSaveOn);
            TextView lowBatteryView = (TextView)activity.findViewById(R.id.setLowBattery);
            lowBatteryView.setEnabled(powerSaveOn);
            TextView waitTimeView = (TextView)activity.findViewById(R.id.setWaitTime);
            waitTimeView.setEnabled(powerSaveOn);
            TextView wirelessView = (TextView)activity.findViewById(R.id.setWirelessConnect);
            wirelessView.setEnabled(powerSaveOn);
            activity.applyTextColors(powerSaveOn);
            break;
        }
        default:
            break;
        }
    }

    final SavePowerActivity activity;
}
