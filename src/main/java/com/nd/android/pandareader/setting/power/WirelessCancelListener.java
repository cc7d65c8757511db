/*
 * Does nothing on cancel, so the stored wireless setting stays; checkbox clicks only changed the
 * dialog's local array.
 */
package com.nd.android.pandareader.setting.power;

import android.content.DialogInterface;

final class WirelessCancelListener implements DialogInterface.OnClickListener {
	final PowerSetting owner;
	WirelessCancelListener(PowerSetting owner){this.owner = owner;}
	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
	}
}
