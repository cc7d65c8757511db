package com.nd.android.pandareader.setting.power;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.BrightnessRegulator;
import com.nd.android.pandareader.setting.AppSettings;
import com.nd.android.pandareader_ssj.R;

public class SavePowerActivity extends BaseActivity
{

    public SavePowerActivity()
    {
        clickListener = new SavePowerClickListener(this);
    }

    /**
     * A false flag shows the option labels in gray (-7829368) and a true flag in black
     * (-16777216), to match whether they are enabled.
     */
    final void applyTextColors(boolean flag)
    {
        if(!flag)
        {
            ((TextView)findViewById(R.id.label_savePowerMode)).setTextColor(-7829368);
            ((TextView)findViewById(R.id.setDayNight)).setTextColor(-7829368);
            ((TextView)findViewById(R.id.setLowBattery)).setTextColor(-7829368);
            ((TextView)findViewById(R.id.label_adjustSavePower)).setTextColor(-7829368);
            ((TextView)findViewById(R.id.setWaitTime)).setTextColor(-7829368);
            ((TextView)findViewById(R.id.setWirelessConnect)).setTextColor(-7829368);
            return;
        } else
        {
            ((TextView)findViewById(R.id.label_savePowerMode)).setTextColor(-16777216);
            ((TextView)findViewById(R.id.setDayNight)).setTextColor(-16777216);
            ((TextView)findViewById(R.id.label_adjustSavePower)).setTextColor(-16777216);
            ((TextView)findViewById(R.id.setLowBattery)).setTextColor(-16777216);
            ((TextView)findViewById(R.id.setWaitTime)).setTextColor(-16777216);
            ((TextView)findViewById(R.id.setWirelessConnect)).setTextColor(-16777216);
            return;
        }
    }

    /**
     * The sub-options are enabled only when power-save mode is on; the title, label and checkbox
     * share one listener that toggles the mode.
     */
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Feature 1 is Window.FEATURE_NO_TITLE and has to be requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.layout_save_power);
        powerSetting = new PowerSetting(this, this);
        boolean flag;
        if(AppSettings.getInstance().getPowerSaveMode() == 1)
            flag = true;
        else
            flag = false;
        TextView textview = (TextView)findViewById(R.id.setDayNight);
        textview.setEnabled(flag);
        View.OnClickListener onclicklistener = new DayNightClickListener(this);
        textview.setOnClickListener(onclicklistener);
        TextView textview1 = (TextView)findViewById(R.id.setLowBattery);
        textview1.setEnabled(flag);
        View.OnClickListener onclicklistener1 = new LowBatteryClickListener(this);
        textview1.setOnClickListener(onclicklistener1);
        TextView textview2 = (TextView)findViewById(R.id.setWaitTime);
        textview2.setEnabled(flag);
        View.OnClickListener onclicklistener2 = new WaitTimeClickListener(this);
        textview2.setOnClickListener(onclicklistener2);
        TextView textview3 = (TextView)findViewById(R.id.setWirelessConnect);
        textview3.setEnabled(flag);
        View.OnClickListener onclicklistener3 = new WirelessClickListener(this);
        textview3.setOnClickListener(onclicklistener3);
        TextView textview4 = (TextView)findViewById(R.id.name_label);
        ViewGroup.LayoutParams layoutparams = textview4.getLayoutParams();
        layoutparams.height = -2;
        layoutparams.width = -2;
        textview4.setLayoutParams(layoutparams);
        textview4.setText(R.string.set_label_savePowerSet);
        View.OnClickListener onclicklistener4 = clickListener;
        textview4.setOnClickListener(onclicklistener4);
        View view = findViewById(R.id.save_power_title);
        View.OnClickListener onclicklistener5 = clickListener;
        view.setOnClickListener(onclicklistener5);
        Button button = (Button)findViewById(R.id.checkbox_save_power);
        button.setSelected(flag);
        View.OnClickListener onclicklistener6 = clickListener;
        button.setOnClickListener(onclicklistener6);
        TextView textview5 = (TextView)findViewById(R.id.common_back);
        textview5.setBackgroundResource(R.drawable.btn_topbar_back_selector);
        View.OnClickListener onclicklistener7 = new BackClickListener(this);
        textview5.setOnClickListener(onclicklistener7);
        applyTextColors(flag);
    }

    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Leaving the screen hands brightness back to the system auto setting; onResume takes it
     * again.
     */
    protected void onPause()
    {
        super.onPause();
        BrightnessRegulator.applySystemAutoBrightness();
    }

    /**
     * The current system brightness is recorded before any mode is applied, so it reflects the
     * device value and not one set by this screen.
     */
    protected void onResume()
    {
        super.onResume();
        BrightnessRegulator.refreshSystemAutoBrightness();
        SavePower.getModeSet().setCurrentBrightness(SavePower.getSystemBrightness(this));
        if(settingContent.getPowerSaveMode() == SavePower.MODE_POWER_SAVE)
        {
            SavePower.getInstance().refreshMode();
            SavePower.applyCurrentMode(this);
        } else
        {
            int j = AppSettings.getInstance().getScreenLight();
            SavePower.resetScreenLight(this, j);
        }
    }

    public void onSkinChanged(boolean flag)
    {
        super.onSkinChanged(flag);
    }

    private View.OnClickListener clickListener;
    PowerSetting powerSetting;
}
