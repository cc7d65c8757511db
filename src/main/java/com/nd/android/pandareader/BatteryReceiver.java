/*
 * Reacts to battery broadcasts by switching power saving: a level extra below 20 enters low
 * battery mode, and any higher reading leaves it.
 */
package com.nd.android.pandareader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.nd.android.pandareader.setting.power.SavePower;
import com.nd.android.pandareader_ssj.R;

final class BatteryReceiver extends BroadcastReceiver {
	
	final BaseActivity activity;

	BatteryReceiver(BaseActivity activity) {
		this.activity = activity;
	}

    public final void onReceive(Context context, Intent intent)
    {
      // A missing level extra reads as 0 and therefore counts as low.
      int i = intent.getIntExtra("level", 0);
      if (i < 20)
      {
        // batteryRemain acts as a once-only marker. The first low reading sets it to 1, so later
        // low readings neither re-enter the mode nor show the toast again; this receiver never
        // resets it.
        if (activity.batteryRemain == 0)
        {
          activity.batteryRemain = (1 + activity.batteryRemain);
          SavePower.getInstance().enterLowBatteryMode();
          Toast.makeText(activity, activity.getString(R.string.set_lowPower), Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        try
        {
          // Runs on every reading of 20 or more; any exception is swallowed.
          SavePower.getInstance().exitLowBatteryMode();
        }
        catch (Exception e)
        {
        }
      }
    }
}
