/*
 * Applies the checked wireless state on confirm through setWifiEnabled, shows a device busy toast
 * when that call returns false, and saves afterwards.
 */
package com.nd.android.pandareader.setting.power;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.nd.android.pandareader_ssj.R;

final class WirelessConfirmListener implements DialogInterface.OnClickListener {
	final PowerSetting owner;
	private final boolean[] checkedItems;
	WirelessConfirmListener(PowerSetting owner , boolean[] flags){this.owner = owner;checkedItems = flags;}
	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		try {
			boolean check = this.owner.savePower.setWifiEnabled((Context) this.owner.activity
							.getBaseContext(), checkedItems[0]);
			if (!check) {
				// Duration 1 equals Toast.LENGTH_LONG.
				Toast.makeText(owner.activity,
						owner.activity
								.getString(R.string.set_device_busy), 1)
						.show();
			}
		} catch (Exception e) {
			// Exceptions are only printed, and the save below still runs.
			e.printStackTrace();
		}

		this.owner.savePower.save();
	}
}
