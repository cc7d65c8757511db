/*
 * Switches power saving on battery broadcasts for the tab activity: below 20 it enters low-battery
 * mode once, with a toast, and otherwise it exits.
 */
package com.nd.android.pandareader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.nd.android.pandareader.setting.power.SavePower;
import com.nd.android.pandareader_ssj.R;

final class TabBatteryReceiver extends BroadcastReceiver {
	final BaseTabActivity activity;

	TabBatteryReceiver(BaseTabActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing level extra defaults to 0, which counts as low.
		int level = intent.getIntExtra("level", 0);
		if (level < 20) {
			if (activity.lastState == 0) {
				activity.lastState= 1;
				
				SavePower.getInstance().enterLowBatteryMode();
				Toast.makeText(activity, activity.getString(R.string.set_lowPower), Toast.LENGTH_LONG).show();
				
			}				
		}
		else {
			// Any exception from exitLowBatteryMode is swallowed without logging, so this call
			// runs on every reading of 20 or more without failing the receiver.
			try{
				SavePower.getInstance().exitLowBatteryMode();
			}catch(Exception e){				
			}
		}
	}
}
