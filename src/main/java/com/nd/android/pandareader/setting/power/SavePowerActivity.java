/*
 * Screen that turns power saving on or off and opens dialogs for its day/night, low-battery,
 * screen-wait and wireless options. The checkbox, title and name label share one
 * `SavePowerClickListener` that flips the mode. Each option row has its own listener that shows a
 * dialog built by `powerSetting`. On resume the screen records the system brightness and applies
 * either the power-saving mode brightness or the app's own screen light. On pause it hands
 * brightness back to the system's automatic setting.
 */
package com.nd.android.pandareader.setting.power;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.BrightnessRegulator;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader_ssj.R;

public class SavePowerActivity extends BaseActivity
{

    /**
     * The shared click listener is created here so it exists before `onCreate` wires it to three
     * views.
     */
    public SavePowerActivity()
    {
        clickListener = new SavePowerClickListener(this);
    }

    /**
     * The option labels are shown in gray (-7829368) when not enabled and in black (-16777216)
     * when enabled.
     */
    final void applyTextColors(boolean enabled)
    {
        if(!enabled)
        {
            ((TextView)findViewById(R.id.label_savePowerMode)).setTextColor(Color.GRAY);
            ((TextView)findViewById(R.id.setDayNight)).setTextColor(Color.GRAY);
            ((TextView)findViewById(R.id.setLowBattery)).setTextColor(Color.GRAY);
            ((TextView)findViewById(R.id.label_adjustSavePower)).setTextColor(Color.GRAY);
            ((TextView)findViewById(R.id.setWaitTime)).setTextColor(Color.GRAY);
            ((TextView)findViewById(R.id.setWirelessConnect)).setTextColor(Color.GRAY);
            return;
        } else
        {
            ((TextView)findViewById(R.id.label_savePowerMode)).setTextColor(Color.BLACK);
            ((TextView)findViewById(R.id.setDayNight)).setTextColor(Color.BLACK);
            ((TextView)findViewById(R.id.label_adjustSavePower)).setTextColor(Color.BLACK);
            ((TextView)findViewById(R.id.setLowBattery)).setTextColor(Color.BLACK);
            ((TextView)findViewById(R.id.setWaitTime)).setTextColor(Color.BLACK);
            ((TextView)findViewById(R.id.setWirelessConnect)).setTextColor(Color.BLACK);
            return;
        }
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // FEATURE_NO_TITLE has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_save_power);
        // `powerSetting` must be built before any option row can be clicked, since those listeners
        // call its dialog factories.
        powerSetting = new PowerSetting(this, this);
        boolean powerSaveOn;
        // Power saving is on only when the stored mode equals 1, which is the value of
        // `SavePower.MODE_POWER_SAVE`.
        if(AppSettings.getInstance().getPowerSaveMode() == 1)
            powerSaveOn = true;
        else
            powerSaveOn = false;
        // Each option row starts enabled only when power saving is on; `SavePowerClickListener`
        // flips these same four views later.
        TextView dayNightView = (TextView)findViewById(R.id.setDayNight);
        dayNightView.setEnabled(powerSaveOn);
        dayNightView.setOnClickListener(new DayNightClickListener(this));
        TextView lowBatteryView = (TextView)findViewById(R.id.setLowBattery);
        lowBatteryView.setEnabled(powerSaveOn);
        lowBatteryView.setOnClickListener(new LowBatteryClickListener(this));
        TextView waitTimeView = (TextView)findViewById(R.id.setWaitTime);
        waitTimeView.setEnabled(powerSaveOn);
        waitTimeView.setOnClickListener(new WaitTimeClickListener(this));
        TextView wirelessView = (TextView)findViewById(R.id.setWirelessConnect);
        wirelessView.setEnabled(powerSaveOn);
        wirelessView.setOnClickListener(new WirelessClickListener(this));
        TextView nameLabel = (TextView)findViewById(R.id.name_label);
        // The name label is resized to wrap its text before its text is set, so the longer title
        // fits.
        ViewGroup.LayoutParams params = nameLabel.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        nameLabel.setLayoutParams(params);
        nameLabel.setText(R.string.set_label_savePowerSet);
        // The label, title bar and checkbox all use the same listener, so tapping any of them
        // toggles power saving.
        nameLabel.setOnClickListener(clickListener);
        View titleView = findViewById(R.id.save_power_title);
        titleView.setOnClickListener(clickListener);
        Button checkbox = (Button)findViewById(R.id.checkbox_save_power);
        // The checkbox's selected state is what `SavePowerClickListener` reads to decide the new
        // mode.
        checkbox.setSelected(powerSaveOn);
        checkbox.setOnClickListener(clickListener);
        TextView backView = (TextView)findViewById(R.id.common_back);
        backView.setBackgroundResource(R.drawable.btn_topbar_back_selector);
        backView.setOnClickListener(new BackClickListener(this));
        applyTextColors(powerSaveOn);
    }

    protected void onDestroy()
    {
        super.onDestroy();
    }

    protected void onPause()
    {
        super.onPause();
        // Leaving the screen gives brightness control back to the system's automatic setting.
        BrightnessRegulator.applySystemAutoBrightness();
    }

    protected void onResume()
    {
        super.onResume();
        // The system brightness is read again on every resume, so the value `ModeSet` would
        // restore follows changes made while this screen was away.
        BrightnessRegulator.refreshSystemAutoBrightness();
        SavePower.getModeSet().setCurrentBrightness(SavePower.getSystemBrightness(this));
        if(settingContent.getPowerSaveMode() == SavePower.MODE_POWER_SAVE)
        {
            // The mode is re-evaluated first because the hour may have changed since the last
            // resume.
            SavePower.getInstance().refreshMode();
            SavePower.applyCurrentMode(this);
        } else
        {
            // With power saving off, the app's own screen light is applied and any pending
            // brightness message is cleared.
            int brightness = AppSettings.getInstance().getScreenLight();
            SavePower.resetScreenLight(this, brightness);
        }
    }

    public void onSkinChanged(boolean flag)
    {
        super.onSkinChanged(flag);
    }

    private View.OnClickListener clickListener;
    /**
     * Assigned in `onCreate` and used by the option listeners to build their dialogs.
     */
    PowerSetting powerSetting;
}
